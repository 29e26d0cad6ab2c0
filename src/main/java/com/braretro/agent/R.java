package com.braretro.agent;

public final class R {
	private R() {}

	public static final class string {
		public static final int app_key = 0x7f0b0037;
		
		private string() {}
	}
}
