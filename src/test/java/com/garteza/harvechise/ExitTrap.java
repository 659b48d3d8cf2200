/*
 * Turns System.exit into a SecurityException for tests and records which app method reached it;
 * install and remove bracket each test so the earlier security manager comes back.
 */
package com.garteza.harvechise;

import java.security.Permission;

/**
 * Traps System.exit (the package check's end of the process) and records the app method that
 * called the check.
 */
public class ExitTrap extends SecurityManager {
	/**
	 * Volatile because the ROM copy thread may write it while the test thread polls it in waitFor.
	 */
	static volatile String where;
	private static SecurityManager sOld;

	static void install() {
		where = null;
		sOld = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
	}

	static void remove() {
		System.setSecurityManager(sOld);
	}

	@Override
	public void checkPermission(Permission perm) {
	}

	@Override
	public void checkPermission(Permission perm, Object context) {
	}

	@Override
	public void checkExit(int status) {
		for(StackTraceElement e : new Throwable().getStackTrace()) {
			String name = e.getClassName();
			// EmulatorProvider frames are skipped so its caller is kept; substring(23) drops the
			// 23-character "com.garteza.harvechise." prefix, leaving for example
			// EmulatorViewInit.init.
			if(name.startsWith("com.garteza.harvechise.Emulator") && !name.endsWith("EmulatorProvider")) {
				where = e.getClassName().substring(23) + "." + e.getMethodName();
				break;
			}
		}
		throw new SecurityException("System.exit(" + status + ")");
	}
}
