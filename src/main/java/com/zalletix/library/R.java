package com.zalletix.library;

public final class R {
	public static final class string {
		public static final int app_name = 0x7f09005a;
		public static final int noBankInfo = 0x7f09007c;
		public static final int lengthNotEnough = 0x7f090078;
		public static final int bankNumverifyError = 0x7f090061;
	}
}
