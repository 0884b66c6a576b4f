/*
 * Chains dialogs: when the dialog at index is dismissed, the next one in the shared list is shown.
 */
package app.home.tab;

import android.app.Dialog;
import android.content.DialogInterface;

import java.util.ArrayList;

public final class NextDialogDismissListener implements DialogInterface.OnDismissListener {

    public final int index;
    public final ArrayList<Dialog> dialogs;

    public NextDialogDismissListener(int index, ArrayList<Dialog> dialogs) {
        this.index = index;
        this.dialogs = dialogs;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // index + 1 must be a valid position in dialogs; for the last dialog, get throws
        // IndexOutOfBoundsException.
        dialogs.get(index + 1).show();
    }
}
