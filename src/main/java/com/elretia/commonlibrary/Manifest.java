/*
 * Holds the custom permission name as a constant for code to reference.
 */
package com.elretia.commonlibrary;

public final class Manifest {
	
	public static final class permission {
		public static final String KEYPERMISSION = "com.elretia.commonlibrary.KEYPERMISSION";
	} 
}
