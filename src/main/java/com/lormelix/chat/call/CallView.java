/*
 * The call activity shows getView and calls onDestroy when it is destroyed.
 */
package com.lormelix.chat.call;

import android.view.View;

public interface CallView {
    void onDestroy();

    View getView();
}
