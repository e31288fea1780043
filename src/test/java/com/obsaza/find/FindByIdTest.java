/*
 * Tests the find-by-id screen with three inputs in order: an empty id, an unknown id 99 and a
 * known id 2. The empty id shows no dialog, and the unknown one ends in a Not found alert. The
 * known id starts the space's details and sets App.currentParkingSpace.
 */
package com.obsaza.find;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.obsaza.App;
import com.obsaza.R;
import com.obsaza.activity.FindByIdActivity;
import com.obsaza.activity.SingleParkingSpace;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class FindByIdTest extends FindTestCase {

    @Test
    public void aKnownIdOpensItsDetailsAndAnUnknownOneIsNotFound() {
        FindByIdActivity find = launch(new Intent(RuntimeEnvironment.getApplication(), FindByIdActivity.class));
        EditText id = find.findViewById(R.id.et_id);

        find.findViewById(R.id.btn_Find).performClick();
        settle();
        assertNull("an empty id asks nothing", ShadowDialog.getLatestDialog());

        id.setText("99");
        find.findViewById(R.id.btn_Find).performClick();
        // While the request runs, a progress dialog is the latest dialog. Waiting until the latest
        // dialog is no longer a ProgressDialog therefore waits for the answer.
        waitUntil("the answer", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Not found", "This parking space was not found.", "OK"),
                visibleTexts(notFound.getWindow().getDecorView()));
        ((AlertDialog) notFound).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        id.setText("2");
        find.findViewById(R.id.btn_Find).performClick();
        Intent details = nextStarted(find);
        assertEquals(SingleParkingSpace.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("parking_id", 0));
        // The default passed here is true, so reading false shows the extra was set to false.
        assertFalse(details.getBooleanExtra("is_preview", true));
        assertEquals(2, (int) App.currentParkingSpace.getId());
    }
}
