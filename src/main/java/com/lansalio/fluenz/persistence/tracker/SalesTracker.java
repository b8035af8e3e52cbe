/*
 * Records users, owned levels, purchases, activations and tryouts as Firestore documents, writing
 * each fact at most once per device. Each entry point first checks a key in Preferences, then
 * starts an asynchronous write, then marks the key registered, so a repeated call does nothing.
 * Before writing anything tied to a user, it calls saveExternalUser so that a user document
 * exists. All work goes through the one shared instance and its monitor. Java monitors are
 * reentrant, so the nested calls between these methods on one thread do not block.
 */
package com.lansalio.fluenz.persistence.tracker;

import com.lansalio.android.commons.log.DLog;
import com.lansalio.fluenz.DApplication;
import com.lansalio.fluenz.parser.LevelParser;
import com.lansalio.fluenz.persistence.Preferences;
import com.lansalio.fluenz.persistence.queries.LevelQueries;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesTracker {
	private static SalesTracker mInstance = null;
	private FirebaseFirestore db;
	private static String TAG = "SALES";
    private static String THIS_PLATFORM = "android";

	private Preferences pref;

	/**
	 * Offline persistence keeps writes made without a network locally and sends them later.
	 * Firestore accepts new settings only before the instance is otherwise used, so this
	 * constructor must run before other code uses FirebaseFirestore.getInstance().
	 */
	private SalesTracker() {
		db = FirebaseFirestore.getInstance();
		FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
				.setPersistenceEnabled(true)
				.build();
		db.setFirestoreSettings(settings);

		pref = Preferences.getInstance(DApplication.getInstance());
	}

	/**
	 * Lazily creates the shared tracker under the class lock, so concurrent first calls still
	 * build only one instance and configure Firestore only once.
	 */
	public static SalesTracker getInstance() {
		synchronized (SalesTracker.class) {
			if (mInstance == null) {
				mInstance = new SalesTracker();
			}
			return mInstance;
		}
	}

	/**
	 * The is/register pairs build the same key from fixed prefixes; for example, userId "42" and
	 * code "es1" give "USER-42-OWN-es1". A checker and its register method must keep identical
	 * formats, or the once-only guard stops matching.
	 */
	private boolean isActivationRegistered(String purchaseId) {
		return pref.isSaleTrackRegistered("INAPP-ACTIVATION-" + purchaseId);
	}

	private boolean isOwnedRegistered(String userId, String languageLevelCode) {
		return pref.isSaleTrackRegistered("USER-" + userId + "-OWN-" + languageLevelCode);
	}

	private boolean isPurchaseRegistered(String purchaseId) {
		return pref.isSaleTrackRegistered("INAPP-PURCHASE-" + purchaseId);
	}

	private boolean isTryoutRegistered(String userId, String languageLevelCode) {
		return pref.isSaleTrackRegistered("USER-" + userId + "-TRIED-" + languageLevelCode);
	}

	private boolean isUserRegistered(String userId) {
		return pref.isSaleTrackRegistered("FLUENZ-USER-" + userId);
	}

	private void registerActivation(String purchaseId) {
		pref.registerSaleTrack("INAPP-ACTIVATION-" + purchaseId);
	}

	private void registerOwned(String userId, String languageLevelCode) {
		pref.registerSaleTrack("USER-" + userId + "-OWN-" + languageLevelCode);
	}

	private void registerPurchase(String purchaseId) {
		pref.registerSaleTrack("INAPP-PURCHASE-" + purchaseId);
	}

	private void registerTryout(String userId, String languageLevelCode) {
		pref.registerSaleTrack("USER-" + userId + "-TRIED-" + languageLevelCode);
	}

	private void registerUser(String userId) {
		pref.registerSaleTrack("FLUENZ-USER-" + userId);
	}

	/**
	 * Creates a user document marked as not an in-app user, but only if this device has not
	 * registered the id yet; an id already registered by saveInAppUser is left unchanged.
	 */
	private void saveExternalUser(String userId) {
		synchronized (SalesTracker.this) {
			saveUser(userId, false, null);
		}
	}

	private void saveOwnedLevel(String userId, String languageLevelCode) {
		synchronized (SalesTracker.this) {
			// The preference key is set right after set() is issued, not in the success callback,
			// so a write that later fails is logged but not tried again on this device.
			if (!isOwnedRegistered(userId, languageLevelCode))
			{
				// Ensure user exists
				saveExternalUser(userId);

				// Try to persist
				Map<String, Object> data = new HashMap<>();
				data.put(Doc.OwnedLevel.TIMESTAMP, System.currentTimeMillis());
				data.put(Doc.OwnedLevel.USER_ID, userId);
				data.put(Doc.OwnedLevel.LANGUAGE_LEVEL, languageLevelCode);
				data.put(Doc.PLATFORM, THIS_PLATFORM);

				DLog.d(TAG, "Owned lvl will save with date: " + data.get(Doc.OwnedLevel.TIMESTAMP));
				// The document id is userId-levelCode, so each pair maps to one document, and a
				// repeated set replaces that document whole.
				db.collection(Doc.OwnedLevel.COLLECTION)
						.document(userId + "-" + languageLevelCode)
						.set(data)
						.addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								DLog.d(TAG, "Document saved!");
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								DLog.e(TAG, "Error adding document", e);
							}
						});

				// Register it on prefrences
				registerOwned(userId, languageLevelCode);
			}
		}
	}

	private void saveUser(String userId, boolean isInAppUser, String tryLanguageCode) {
		synchronized (SalesTracker.this) {
			if (!isUserRegistered(userId))
			{
				// Try to persist
				Map<String, Object> data = new HashMap<>();
				data.put(Doc.User.REGISTRATION_TIMESTAMP, System.currentTimeMillis());
				data.put(Doc.User.INAPP_USER, isInAppUser);
				// The try language is stored only for in-app users; saveExternalUser always passes
				// false and null here.
				if (isInAppUser && tryLanguageCode != null) {
					data.put(Doc.User.TRY_LANGUANGE_CODE, tryLanguageCode);
				}
				data.put(Doc.PLATFORM, THIS_PLATFORM);

				DLog.d(TAG, "User will save with date: " + data.get(Doc.User.REGISTRATION_TIMESTAMP));
				db.collection(Doc.User.COLLECTION)
						.document(userId)
						.set(data)
						.addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								DLog.d(TAG, "Document saved!");
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								DLog.e(TAG, "Error adding document", e);
							}
						});

				// Register it on prefrences
				registerUser(userId);
			}
		}
	}


	/**
	 * Marks an existing purchase document as activated by the given user. It uses update rather
	 * than set, so it changes only these three fields, and Firestore fails the call if no purchase
	 * document with this id exists yet. That failure is only logged, and the activation key is
	 * still registered.
	 */
	public void activatePurchase(String userId, String purchaseId) {
		synchronized (SalesTracker.this) {
			if (!isActivationRegistered(purchaseId))
			{
				// Ensure user exists
				DLog.d(TAG, "save external user");
				saveExternalUser(userId);

				// Try to persist
				DLog.d(TAG, "Register activation");
				Map<String, Object> data = new HashMap<>();
				data.put(Doc.Purchase.ACTIVATION_TIMESTAMP, System.currentTimeMillis());
				data.put(Doc.Purchase.ACTIVATED, true);
				data.put(Doc.Purchase.ACTIVATION_USER_ID, userId);

				DLog.d(TAG, "Purchase will update with date: " + data.get(Doc.Purchase.ACTIVATION_TIMESTAMP));
				db.collection(Doc.Purchase.COLLECTION)
						.document(purchaseId)
						.update(data)
						.addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								DLog.d(TAG, "Document saved!");
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								DLog.e(TAG, "Error adding document", e);
							}
						});

				// Register it on prefrences
				registerActivation(purchaseId);
			}
		}
	}

	/**
	 * Saves an owned level only when both arguments are non-null and the parser reports the level
	 * active; the parser's id serves as the level code.
	 */
	public void processLevel(String userId, LevelParser parser) {
		synchronized (SalesTracker.this) {
			if (parser != null && userId != null && parser.isActive()) {
				saveOwnedLevel(userId, parser.getId());
			}
		}
	}

	/**
	 * A null result here makes savePurchase store unknownLanguageLevels=true instead of a list of
	 * codes.
	 */
	private List<String> getLanguagesLevelCodes(String productId) {
		synchronized (SalesTracker.this) {
			return DApplication.getInstance().getProductLanguageCodes(productId);
		}
	}

	public void saveInAppUser(String userId, String tryLanguageCode) {
		synchronized (SalesTracker.this) {
			saveUser(userId, true, tryLanguageCode);
		}
	}

	public void savePurchase(String userId, String purchaseId, String productId, long purchaseTimestamp, float price, String currency) {
		synchronized (SalesTracker.this) {
			if (!isPurchaseRegistered(purchaseId))
			{
				// Ensure user exists
				saveExternalUser(userId);

				// Try to persist
				Map<String, Object> data = new HashMap<>();
				// The purchase time comes from the caller rather than the clock, and activated
				// starts as false until activatePurchase updates it.
				data.put(Doc.Purchase.PURCHASE_TIMESTAMP, purchaseTimestamp);
				data.put(Doc.Purchase.PURCHASE_USER_ID, userId);
				data.put(Doc.Purchase.ACTIVATED, false);
				data.put(Doc.Purchase.PRODUCT_ID, productId);
				data.put(Doc.Purchase.PRICE, price);
				data.put(Doc.Purchase.CURRENCY, currency);

				List<String> languageLevels = getLanguagesLevelCodes(productId);

				// Exactly one of languageLevels or unknownLanguageLevels is written, depending on
				// whether the product's codes were found.
				if (languageLevels != null) {
					data.put(Doc.Purchase.LANGUAGE_LEVELS, languageLevels);
				} else {
					data.put(Doc.Purchase.UNKNOWN_LANGUAGE_LEVELS, true);
				}

				data.put(Doc.PLATFORM, THIS_PLATFORM);

				DLog.d(TAG, "Purchase will save with date: " + data.get(Doc.Purchase.PURCHASE_TIMESTAMP));
				db.collection(Doc.Purchase.COLLECTION)
						.document(purchaseId)
						.set(data)
						.addOnSuccessListener(new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								DLog.d(TAG, "Document saved!");
							}
						})
						.addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								DLog.e(TAG, "Error adding document", e);
							}
						});

				// Register it on prefrences
				registerPurchase(purchaseId);
			}
		}
	}

	public void saveTryout(String userId, String languageLevelCode) {
		synchronized (SalesTracker.this) {
			if (!isTryoutRegistered(userId, languageLevelCode))
			{
				// Only track a tryout for a level that is not active
				if (!LevelQueries.isLevelActive(languageLevelCode)) {
					// Ensure user exists
					saveExternalUser(userId);

					// Try to persist
					Map<String, Object> data = new HashMap<>();
					data.put(Doc.Tryout.TIMESTAMP, System.currentTimeMillis());
					data.put(Doc.Tryout.USER_ID, userId);
					data.put(Doc.Tryout.LANGUAGE_LEVEL, languageLevelCode);
					data.put(Doc.PLATFORM, THIS_PLATFORM);

					DLog.d(TAG, "Tryout will save with date: " + data.get(Doc.Tryout.TIMESTAMP));
					db.collection(Doc.Tryout.COLLECTION)
							.document(userId + "-" + languageLevelCode)
							.set(data)
							.addOnSuccessListener(new OnSuccessListener<Void>() {
								@Override
								public void onSuccess(Void aVoid) {
									DLog.d(TAG, "Document saved!");
								}
							})
							.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(@NonNull Exception e) {
									DLog.e(TAG, "Error adding document", e);
								}
							});
				}

				// Register it on prefrences
				registerTryout(userId, languageLevelCode);
			}
		}
	}
}
