package com.telmerex.statistics;

public final class R {

	/** Contains attrs definitions */
	public static final class attr {
	}

	/** Contains common dimension resource definitions. */
	public static final class dimen {
		/**
		 * These ids are fixed constants, and each one selects a specific resource.
		 */
		public static final int activity_horizontal_margin=0x7f040000;

		public static final int activity_vertical_margin=0x7f040001;
	}

	/** Contains common drawable resource definitions. */
	public static final class drawable {

		/**
		 * The constant value identifies the drawable, so keep it unchanged.
		 */
		public static final int ic_launcher = 0x7f020000;

	}

	public static final class id {

		/**
		 * The constant value identifies the view id, so keep it unchanged.
		 */
		public static final int action_settings = 0x7f080000;

	}

	public static final class layout {

		/**
		 * The constant value identifies the layout, so keep it unchanged.
		 */
		public static final int activity_main = 0x7f030000;
	}

	/** Contains common menu resource definitions. */
	public static final class menu {
		/**
		 * The constant value identifies the menu, so keep it unchanged.
		 */
		public static final int main=0x7f070000;
	}

	/** Contains common string resource definitions. */
	public static final class string {
		/**
		 * The constant values identify the strings, so keep them unchanged.
		 */
		public static final int action_settings=0x7f050001;
		public static final int app_name=0x7f050000;

		public static final int hello_world=0x7f050002;
	}

	/** Contains common theme resource definitions. */
	public static final class style {

		/**
		 * The constant values identify the styles, so keep them unchanged.
		 */
		public static final int AppBaseTheme=0x7f060000;

		public static final int AppTheme=0x7f060001;
	}
}
