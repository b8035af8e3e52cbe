/*
 * Holds the string keys and collection names used by the sales tracking writes. Each nested class
 * groups the field names of one kind of stored document plus the collection it is written to.
 * Collection names are chosen once, from DApplication.isDebugVariant(), so debug builds write to
 * separate collections such as "usersDebug" instead of "users".
 */
package com.lansalio.fluenz.persistence.tracker;

import com.lansalio.fluenz.DApplication;

public class Doc {
	public static final String DEBUG_SUFFIX = "Debug";

	public static final String PLATFORM = "platform";

	public static class User {
		public static final String REGISTRATION_TIMESTAMP = "registrationTimestamp";
		public static final String INAPP_USER = "inAppUser";
		public static final String TRY_LANGUANGE_CODE = "tryLanguageCode";

		/**
		 * Computed once, when User is first loaded, and then fixed for the life of the process;
		 * the other COLLECTION constants follow the same static-initialization rule.
		 */
		public static final String COLLECTION = (DApplication.isDebugVariant() ? "usersDebug" : "users");
	}

	public static class OwnedLevel {
		public static final String COLLECTION = (DApplication.isDebugVariant() ? "ownedLevelsDebug" : "ownedLevels");

		public static final String USER_ID = "userId";
		public static final String LANGUAGE_LEVEL = "languageLevelCode";
		public static final String TIMESTAMP = "timestamp";
	}

	public static class Purchase {
		public static final String COLLECTION = (DApplication.isDebugVariant() ? "purchasesDebug" : "purchases");

		/**
		 * Purchase documents carry two user ids: this one, written with the purchase, and
		 * ACTIVATION_USER_ID, set later when the purchase is activated.
		 */
		public static final String PURCHASE_USER_ID = "purchaseUserId";
		public static final String LANGUAGE_LEVELS = "languageLevels";
		public static final String UNKNOWN_LANGUAGE_LEVELS = "unknownLanguageLevels";
		public static final String PURCHASE_TIMESTAMP = "purchaseTimestamp";
		public static final String ACTIVATION_TIMESTAMP = "activationTimestamp";
		public static final String ACTIVATED = "activated";
		public static final String ACTIVATION_USER_ID = "activationUserId";
        public static final String PRICE = "price";
        public static final String CURRENCY = "currency";
        public static final String PRODUCT_ID = "productId";
	}

	public static class Tryout {
		public static final String COLLECTION = (DApplication.isDebugVariant() ? "tryoutsDebug" : "tryouts");

		public static final String USER_ID = "userId";
		public static final String LANGUAGE_LEVEL = "languageLevelCode";
		public static final String TIMESTAMP = "timestamp";
	}
}
