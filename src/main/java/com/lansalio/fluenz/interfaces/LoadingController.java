/*
 * A pair of calls for showing and hiding a loading dialog.
 */
package com.lansalio.fluenz.interfaces;

public interface LoadingController {
    void hideLoadingDialog();

    void showLoadingDialog();
}
