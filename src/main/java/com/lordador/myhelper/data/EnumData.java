package com.lordador.myhelper.data;

/**
 * The numeric codes stored in the data tables.
 */
public class EnumData {

	/** How an alarm is shown: AlarmData.getDifficulty(). */
	public enum DifficultyEnum {
		/**
		 * These numbers are what the tables store; changing them changes how existing rows read.
		 */
		NOTIFICATION(0), DIALOG(1);

		private final int value;

		DifficultyEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** When a reminder rings: DayData.getWarnType(), the index in RemindAddActivity's list. */
	public enum DayWarnTypeEnum {
		/**
		 * Each value must equal its position in RemindAddActivity's list.
		 */
		WARN_NO(0), WARN_TODAY(1), WARN_YESTERDAY(2), WARN_THREE_DAYS_BEFORE(3), WARN_LAST_WEEK(4),
		WARN_EVERY_DAY(5), WARN_EVERY_WEEK(6), WARN_EVERY_MONTH(7), WARN_EVERY_YEAR(8);

		private final int value;

		DayWarnTypeEnum(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
