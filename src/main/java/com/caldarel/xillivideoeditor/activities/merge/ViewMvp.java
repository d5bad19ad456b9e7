/*
 * Contract for views that expose a root view and a saved state bundle.
 */
package com.caldarel.xillivideoeditor.activities.merge;

import android.os.Bundle;
import android.view.View;

public interface ViewMvp {

    Bundle getViewState();

    View getRootView();
}
