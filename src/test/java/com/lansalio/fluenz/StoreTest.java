/*
 * Tests the store and purchase activation. The logged-in user taps the Spanish level 2 tile, which
 * they do not own, confirms the purchase, and reaches PurchaseActivity. From there the billing
 * flow is set up through BillingClient's static purchase state, and the outcome is checked in
 * three places: the level's active flag in the local database, the dialogs Robolectric records,
 * and the server replacement's answers. validate posts straight to the server's validation
 * endpoint, to prepare server state or check its rules apart from the app. BillingClient's next
 * and owned purchases are static, so they are shared by everything that runs within a test.
 */
package com.lansalio.fluenz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.lansalio.fluenz.activity.BuyLanguageActivity;
import com.lansalio.fluenz.activity.MenuActivity;
import com.lansalio.fluenz.activity.PendingActivationActivity;
import com.lansalio.fluenz.activity.PurchaseActivity;
import com.lansalio.fluenz.domain.MenuSubItem;
import com.lansalio.fluenz.persistence.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends ServerTest {

    /** Taps Spanish 2, which Ann does not own, and the confirmation's buy button: the store for that level. */
    static PurchaseActivity openStoreForSpanish2(MenuActivity menu) throws Exception {
        // Opening the Spanish row builds its tiles first; ViewGroupTiles.tile then finds SP2 by
        // its id.
        View spanish = StartTest.languageRow(menu, "Spanish");
        spanish.findViewById(R.id.menu_item_collapsible_top).performClick();
        ViewGroupTiles.tile(spanish, "SP2").performClick();
        waitFor("the confirmation", () -> menu.findViewById(R.id.buy_button) != null);
        // The confirmation title names the level, which shows that the locked SP2 tile was the one
        // hit.
        assertEquals("Buy Spanish 2?", ((TextView) menu.findViewById(R.id.purchase_confirmation_title)).getText().toString());
        menu.findViewById(R.id.buy_button).performClick();
        // openStarted, from ServerTest, gives the PurchaseActivity that the buy button started;
        // the method returns only once the product list has rows.
        PurchaseActivity store = openStarted(menu, PurchaseActivity.class);
        waitFor("the products", () -> productRows(store).getChildCount() > 0);
        return store;
    }

    private static RecyclerView productRows(PurchaseActivity store) {
        return store.findViewById(R.id.purchase_list);
    }

    private static void tapProduct(PurchaseActivity store, String title) {
        RecyclerView rows = productRows(store);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row matches when any of its text contains the title, and the first matching row
            // gets the click.
            if (texts(rows.getChildAt(i)).contains(title)) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no product " + title + " in " + texts(rows));
    }

    private static boolean levelActive(MenuActivity menu, String levelFluenzId) {
        // Queries the local database for the level by its id, for example "SP2", and returns its
        // active flag; the cursor has to be on its first row before extraction.
        return com.lansalio.fluenz.persistence.CursorUtil.extractLevelInfoFromCursor(moveToFirst(
                com.lansalio.fluenz.persistence.queries.LevelQueries.getLevelByFluenzId(levelFluenzId).executeQuery(menu))).isActive();
    }

    private static android.database.Cursor moveToFirst(android.database.Cursor cursor) {
        // The boolean result is ignored, so an empty result leaves the cursor before any row; the
        // same cursor is returned for chaining.
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void aLockedLevelOpensTheStoreWithItsProductsAndPrices() throws Exception {
        PurchaseActivity store = openStoreForSpanish2(logInToMainMenu());
        String products = texts(productRows(store));
        // The price shows as currency then amount, "USD 19.99".
        assertTrue(products, products.contains("Spanish Level 2") && products.contains("USD 19.99"));
        // the product with a deal belongs to the deals, which show only during a promotion
        assertEquals(View.GONE, store.findViewById(R.id.purchase_deal_list).getVisibility());
    }

    @Test
    public void aPurchaseThatThePlayerDoesNotPayLeavesTheLevelLocked() throws Exception {
        MenuActivity menu = logInToMainMenu();
        PurchaseActivity store = openStoreForSpanish2(menu);
        tapProduct(store, "Spanish Level 2");
        // No purchase was set on BillingClient in this test, so the flow ends unpaid; the loading
        // view leaving VISIBLE marks its answer.
        waitFor("the billing flow's answer", () -> store.findViewById(R.id.connection_loading).getVisibility() != View.VISIBLE);
        // A short idle lets any follow-up dialog post before the test checks that none appeared.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // The sso.php answer for user 101, fetched with the stored token, must still contain the
        // SP2 entry in exactly this form.
        assertTrue(serverGet("sso.php?fluenzID=101&token=" + Preferences.getInstance(menu).getUserInfo().getToken())
                .contains("\"id\":\"SP2\",\"number\":\"2\",\"title\":\"2\",\"sessions\""));
        assertTrue(!levelActive(menu, "SP2"));
    }

    @Test
    public void aPaidPurchaseIsActivatedAndOpensTheLevel() throws Exception {
        MenuActivity menu = logInToMainMenu();
        PurchaseActivity store = openStoreForSpanish2(menu);
        // The next billing flow returns the token "token-sp2" with state 1, which this test
        // expects to end in activation.
        BillingClient.setNextPurchase("token-sp2", 1);
        tapProduct(store, "Spanish Level 2");
        // The activation dialog is recognised by its description view; by then the level is
        // already active in the database.
        waitFor("the activation dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.activation_description) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Spanish Level 2 is now active"));
        assertTrue(levelActive(menu, "SP2"));
        // The go button leaves the store for MenuActivity, and the stored user id is still 101
        // afterwards.
        dialog.findViewById(R.id.go_button).performClick();
        Intent[] next = new Intent[1];
        waitFor("the main menu", () -> (next[0] = shadowOf(store).getNextStartedActivity()) != null);
        assertEquals(MenuActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Preferences.getInstance(menu).getUserInfo().getId().intValue(), 101);
    }

    @Test
    public void aPendingPurchaseNeverOpensItsLevelAndACompletedOneNotYetActivatedIsActivatedFromThePendingList() throws Exception {
        MenuActivity menu = logInToMainMenu();
        PurchaseActivity store = openStoreForSpanish2(menu);
        // State 2 with the token "token-pending" leads to a dialog whose text contains "pending",
        // and the level stays locked.
        BillingClient.setNextPurchase("token-pending", 2);
        tapProduct(store, "Spanish Level 2");
        waitFor("the pending dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("pending"));
        assertTrue(!levelActive(menu, "SP2"));
        // French 2 was bought while the server could not be reached: the store holds it, completed
        java.lang.reflect.Constructor<com.android.billingclient.api.Purchase> purchase = com.android.billingclient.api.Purchase.class
                .getDeclaredConstructor(String.class, int.class, String.class, long.class, String.class);
        // The Purchase constructor and BillingClient's "owned" list are not public, so reflection
        // adds a completed purchase directly; the arguments follow the (String, int, String, long,
        // String) signature, and the cast assumes the field holds a List.
        purchase.setAccessible(true);
        java.lang.reflect.Field owned = BillingClient.class.getDeclaredField("owned");
        owned.setAccessible(true);
        ((java.util.List<Object>) owned.get(null)).add(purchase.newInstance("fr_level2", 1, "GPA.token-fr2", System.currentTimeMillis(), "token-fr2"));

        // at the menu's next start the unconsumed purchases lead to the pending activations
        MenuActivity again = org.robolectric.Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The new MenuActivity's dialog is recognised by its go button, which leads on to the
        // pending list.
        waitFor("the pending-activation dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.go_button) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.go_button).performClick();
        PendingActivationActivity pending = openStarted(again, PendingActivationActivity.class);
        RecyclerView list = pending.findViewById(R.id.pending_list);
        // Exactly two rows are expected: the pending SP2 purchase and the completed FR2 one.
        waitFor("the two purchases", () -> list.getAdapter() != null && list.getChildCount() == 2);
        // The pending purchase only brings up the pending error message; dismissing it clears the
        // way for the next alert.
        rowWithText(list, "sp_level2").performClick();
        waitFor("the pending message", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && pending.getString(R.string.pending_purchase_error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The completed purchase first asks whether to activate it; the positive answer starts the
        // activation.
        rowWithText(list, "fr_level2").performClick();
        waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && pending.getString(R.string.pending_activation_description).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Activation finishes later, so the FR2 flag is polled rather than asserted at once.
        waitFor("the activation", () -> levelActive(menu, "FR2"));
        assertTrue("the pending purchase stays unpaid", !levelActive(menu, "SP2"));
    }

    /** Posts a store purchase to the server replacement as the app's activation does. */
    private String validate(String userId, String productId, String token) throws java.io.IOException {
        // The form sends the user id, the product, the purchase token, a fixed price of 19.99 USD
        // and the release "Release".
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("fluenzID", userId).addFormDataPart("productId", productId)
                .addFormDataPart("hashTokenId", token).addFormDataPart("price", "19.99")
                .addFormDataPart("currency", "USD").addFormDataPart("release", "Release").build();
        // A new OkHttpClient is made for each call; try-with-resources closes the response after
        // body().string() reads the whole JSON answer.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.url() + "validateTransaction.php?platform=android").post(body).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void aPurchaseAlreadyActivatedByAnotherUserIsRefusedWithThatUsersEmail() throws Exception {
        // User 102 validates "token-shared" first, so when user 101 later pays with the same token
        // the app shows a refusal that contains the other user's email.
        assertTrue(validate("102", "sp_level2", "token-shared").contains("\"valid_transaction\":true"));
        MenuActivity menu = logInToMainMenu();
        PurchaseActivity store = openStoreForSpanish2(menu);
        BillingClient.setNextPurchase("token-shared", 1);
        tapProduct(store, "Spanish Level 2");
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.activation_error_description) != null);
        // The refusal is told apart from the activation dialog by its error description view, and
        // SP2 must stay inactive.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("ben@example.com"));
        assertTrue(!levelActive(menu, "SP2"));
    }

    @Test
    public void theServerRefusesAProductWhoseLevelsTheUserOwnsAndAcceptsATokenAgainForItsUser() throws Exception {
        // User 101 already owns French 1, so "fr_level1" is answered with invalid_reason_code -90.
        assertTrue(validate("101", "fr_level1", "token-a").contains("\"invalid_reason_code\":-90"));
        // The first validation of a token is reported as first_time_validation true; repeating the
        // same token for the same user is still valid but no longer first time.
        assertTrue(validate("101", "sp_level2", "token-b").contains("\"first_time_validation\":true"));
        String again = validate("101", "sp_level2", "token-b");
        assertTrue(again, again.contains("\"valid_transaction\":true") && again.contains("\"first_time_validation\":false"));
    }

    @Test
    public void theDisclaimerOpensTheTermsAndOtherLanguagesOpenTheLanguageList() throws Exception {
        PurchaseActivity store = openStoreForSpanish2(logInToMainMenu());
        // The disclaimer's negative button is the one that opens the terms, which load from the
        // server's terms.php.
        store.findViewById(R.id.btn_disclaimer).performClick();
        waitFor("the disclaimer", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the terms", () -> store.findViewById(R.id.web_view) != null);
        assertEquals(server.url() + "terms.php", shadowOf((WebView) store.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Back closes the terms, and the short idle lets that settle before the next tap.
        store.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        store.findViewById(R.id.see_other_languages).performClick();
        BuyLanguageActivity languages = openStarted(store, BuyLanguageActivity.class);
        RecyclerView grid = languages.findViewById(R.id.grid_view);
        waitFor("the trial languages", () -> grid.getChildCount() > 0);
        // Choosing the first trial language starts PurchaseActivity for a whole language, marked
        // by the "objectType" extra "language".
        grid.getChildAt(0).performClick();
        Intent chosen = shadowOf(languages).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), chosen.getComponent().getClassName());
        assertEquals("language", chosen.getStringExtra("objectType"));
    }
}
