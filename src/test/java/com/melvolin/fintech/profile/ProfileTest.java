/*
 * Drives the profile editor opened from the Other tab against the stub server. The tests read the
 * seeded profile into its fields, edit text fields and region pickers and save, check that a city
 * needs a province first, and upload a photo from both the camera and the gallery. Each test
 * starts with openProfile, which clicks the row, builds ProfileActivity from the captured intent
 * and waits for the name field to fill. Results are checked in the agent the server stored and
 * again by reopening the screen, so each change must go through the server and back.
 */
package com.melvolin.fintech.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.ProfileActivity;
import com.melvolin.fintech.ui.dialog.SpinnerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.State;

/** Native graphics, so the photo files are real PNG and JPEG images. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends OtherTabTest {

    private ProfileActivity openProfile() {
        Intent intent = clickRow(R.id.btn_edit_profile, ProfileActivity.class);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The fields fill from a server answer, so an empty name means the load has not finished
        // yet.
        idleUntil(() -> !text(profile, R.id.et_fullname).isEmpty());
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Taps the field, waits for its pick list from the server and chooses the value. */
    private static void choose(Activity activity, int fieldId, String value) {
        // Kept so that the wait ends only on a new SpinnerDialog, not on a picker left over from
        // an earlier choice.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(fieldId).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SpinnerDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // Selects every position whose item equals value, so with duplicates the last one wins. If
        // none matches, the spinner keeps its selection and the assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        dialog.findViewById(R.id.btn_submit).performClick();
        // Submitting must write the chosen value back into the field.
        assertEquals(value, text(activity, fieldId));
    }

    private State.Agent agent() {
        // The seeded agent the tests sign in as, looked up by username in the stub server's state.
        return server.state.agentByUsername("6281234567890");
    }

    @Test
    public void profileIsShownEditedThroughThePickersAndShownAgainAfterReopening() {
        ProfileActivity profile = openProfile();
        assertEquals("Budi Santoso", text(profile, R.id.et_fullname));
        assertEquals("budi.santoso@mail.example", text(profile, R.id.et_email));
        assertEquals("KOTA SURABAYA", text(profile, R.id.et_city));
        assertEquals("AIRLANGGA", text(profile, R.id.et_kelurahan));

        ((EditText) profile.findViewById(R.id.et_fullname)).setText("Budi Santoso Wijaya");
        ((EditText) profile.findViewById(R.id.et_address)).setText("Jl. Asia Afrika No. 8");
        // Choosing a province empties the city and village below it, so the lower levels are
        // chosen again from the top down.
        choose(profile, R.id.et_province, "DKI JAKARTA");
        assertEquals("", text(profile, R.id.et_city));
        assertEquals("", text(profile, R.id.et_kelurahan));
        choose(profile, R.id.et_city, "KOTA JAKARTA SELATAN");
        choose(profile, R.id.et_kecamatan, "KEBAYORAN BARU");
        choose(profile, R.id.et_kelurahan, "SENAYAN");
        profile.findViewById(R.id.btn_save).performClick();
        // Waits for the success dialog before the server state is read.
        idleUntil(() -> "Profil berhasil diperbarui".equals(dialogMessage()));

        JsonObject saved = agent().profile;
        assertEquals("Budi Santoso Wijaya", saved.get("fullname").getAsString());
        assertEquals("SENAYAN", saved.get("village_name").getAsString());
        // The province chosen by name is saved under the id that the server's list gives it.
        assertEquals("31", saved.get("province_id").getAsString());

        // A second ProfileActivity loads afresh from the server, which shows that the save was
        // kept.
        ProfileActivity again = openProfile();
        assertEquals("Budi Santoso Wijaya", text(again, R.id.et_fullname));
        assertEquals("Jl. Asia Afrika No. 8", text(again, R.id.et_address));
        assertEquals("DKI JAKARTA", text(again, R.id.et_province));
        assertEquals("KOTA JAKARTA SELATAN", text(again, R.id.et_city));
        assertEquals("KEBAYORAN BARU", text(again, R.id.et_kecamatan));
        assertEquals("SENAYAN", text(again, R.id.et_kelurahan));
    }

    @Test
    public void lowerRegionNeedsTheUpperOneChosenFirst() {
        ProfileActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.et_province)).setText("");
        Dialog before = ShadowDialog.getLatestDialog();
        profile.findViewById(R.id.et_city).performClick();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("Pilih provinsi terlebih dahulu", toast.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    /** Picks "Gallery" or "Kamera" in the photo dialog and answers the started activity with the given result. */
    private static void pickPhoto(ProfileActivity profile, int item, Intent result) {
        profile.findViewById(R.id.btn_change_photo).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        Intent started = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Item 0 must start ACTION_PICK and item 1 ACTION_IMAGE_CAPTURE; the request is then
        // answered with RESULT_OK as if the picker had returned.
        assertEquals(item == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        shadowOf(profile).receiveResult(started, Activity.RESULT_OK, result);
    }

    private static BitmapFactory.Options bounds(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: outMimeType, outWidth and outHeight are filled without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        return options;
    }

    /** Whether the server has stored a photo under a name with this extension; read under the lock its handlers hold. */
    private boolean photoNamed(String extension) {
        synchronized (server.state) {
            JsonElement name = agent().profile.get("photo_filename");
            // There is no name before the first upload, which the null check covers.
            return name != null && name.getAsString().endsWith(extension);
        }
    }

    @Test
    public void photoFromCameraOrGalleryIsUploadedAndShownOnReopening() throws Exception {
        ProfileActivity profile = openProfile();
        File image = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A solid blue 64 x 48 bitmap, so any pixel, such as the centre at (32, 24), should
            // read back blue after the round trip.
            Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] png = Files.readAllBytes(image.toPath());
        // The camera answers with the bitmap in the data extra, decoded here from the PNG bytes.
        pickPhoto(profile, 1, new Intent().putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length)));
        idleUntil(() -> photoNamed(".png"));
        // The stored upload keeps the camera bitmap as PNG at its width of 64.
        assertEquals("image/png", bounds(agent().photo).outMimeType);
        assertEquals(64, bounds(agent().photo).outWidth);
        // Reopening loads the photo from the server, and the wait ends once the image view shows a
        // bitmap whose centre pixel is blue.
        ImageView shown = openProfile().findViewById(R.id.iv_photo);
        idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(32, 24) == Color.BLUE);

        // Robolectric's MediaStore.Images.Media.getBitmap answers a stand-in bitmap for any uri, so
        // only the JPEG the app makes of it is checked.
        pickPhoto(profile, 0, new Intent().setData(Uri.fromFile(image)));
        // The gallery upload is stored under a .jpg name, so this wait ends only after the second
        // upload has replaced the first.
        idleUntil(() -> photoNamed(".jpg"));
        assertEquals("image/jpeg", bounds(agent().photo).outMimeType);
    }
}
