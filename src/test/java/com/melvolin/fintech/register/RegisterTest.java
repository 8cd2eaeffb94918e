/*
 * Walks agent registration end to end against the stub server. The path runs from the sign-in
 * screen into RegisterActivity: a phone check, then a phone verification activity whose result is
 * handed back, then the account, photo and profile steps, which are fragments of the activity.
 * Other tests cover refusals (an unknown master code, a bad password, a master that no longer
 * exists, a number taken meanwhile) and server errors, each read from the app's message dialog.
 * The master agent's profile screen is also checked field by field against the server's master
 * record. The RegisterActivity controller is kept in a field so the @After method can destroy it,
 * and a test that reopens registration destroys the old one first.
 */
package com.melvolin.fintech.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.melvolin.fintech.AppTest;
import com.melvolin.fintech.Application;
import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.activity.FirebaseAuthActivity;
import com.melvolin.fintech.ui.activity.MainActivity;
import com.melvolin.fintech.ui.activity.ProfileMasterActivity;
import com.melvolin.fintech.ui.activity.RegisterActivity;
import com.melvolin.fintech.ui.activity.SignInActivity;
import com.melvolin.fintech.ui.dialog.SpinnerDialog;
import com.melvolin.fintech.util.PropertyUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;
import stubserver.StubServer.Reply;

/** J5 registration from the sign-in screen's register link, and J45 the master agent's profile. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest extends AppTest {
    /** A 180 x 320 picture, given back by the camera and the gallery. */
    private static final File IMAGE = new File("src/main/res/drawable/welcome1.png").getAbsoluteFile();

    /**
     * Set by openRegister; reg is its activity, whose step fragments the tests read.
     */
    private ActivityController<RegisterActivity> controller;
    private RegisterActivity reg;

    @After
    public void closeRegister() {
        // As leaving the screen does: resets the sign-up state kept in Temp.
        if (controller != null) controller.destroy();
    }

    @Test
    public void newNumberRegistersInFiveSteps() throws Exception {
        // 081299990001 becomes username 6281299990001, with 62 replacing the leading 0, as
        // openAccountStep checks.
        View account = openAccountStep("081299990001");
        // An empty master code is accepted here, and the agent ends up under master PIJ45V, as
        // asserted later.
        signUp(account, "", "rina1234");
        assertTrue(awaitMessage().startsWith("Akun anda telah berhasil dibuat"));
        // Dismisses the success dialog, and the looper then runs so the photo step shows.
        confirm();
        idle();

        View photos = reg.signUpUploadPhotoFragment.getView();
        byte[] image = Files.readAllBytes(IMAGE.toPath());
        // The ID card picture comes from the camera as a bitmap in the data extra. The continue
        // button is awaited because it is enabled only after this upload.
        pick(photos, R.id.btn_capture_ktp, 1, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", BitmapFactory.decodeByteArray(image, 0, image.length)));
        idleUntil(() -> photos.findViewById(R.id.btn_continue).isEnabled());
        // The profile photo comes from the gallery as a file uri.
        pick(photos, R.id.btn_capture_profile, 0, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(IMAGE)));
        State.Agent agent = server.state.agentByUsername("6281299990001");
        // Waits until the server holds the photo and the progress dialog is gone before
        // continuing.
        idleUntil(() -> agent.photo != null && !ShadowDialog.getLatestDialog().isShowing());
        photos.findViewById(R.id.btn_continue).performClick();
        idle();

        View profile = reg.signUpProfile.getView();
        type(profile, R.id.tv_no_id, "3578015505900002");
        type(profile, R.id.et_fullname, "Rina Wati");
        type(profile, R.id.et_master_agent, "rina.wati@mail.example");
        ((Spinner) profile.findViewById(R.id.sp_gender)).setSelection(2);
        ((Spinner) profile.findViewById(R.id.sp_id_type)).setSelection(1);
        profile.findViewById(R.id.et_birth_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May and the birth date is saved as 1990-05-15.
        date.updateDate(1990, 4, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        choose(profile, R.id.et_province, "DKI JAKARTA");
        choose(profile, R.id.et_city, "KOTA JAKARTA SELATAN");
        // Another province drops the city of the first.
        choose(profile, R.id.et_province, "JAWA TIMUR");
        assertEquals("", ((EditText) profile.findViewById(R.id.et_city)).getText().toString());
        choose(profile, R.id.et_city, "KOTA SURABAYA");
        choose(profile, R.id.et_kecamatan, "GUBENG");
        choose(profile, R.id.et_kelurahan, "AIRLANGGA");
        // Submitting asks for confirmation; the server's answer then shows a message. That message
        // is confirmed only after the agent's status reaches UNAPPROVED, and the last confirm
        // closes the activity.
        profile.findViewById(R.id.btn_submit).performClick();
        confirm();
        awaitMessage();
        idleUntil(() -> agent.status.equals("UNAPPROVED"));
        confirm();
        assertTrue(reg.isFinishing());

        // With no code typed, the agent is filed under PIJ45V, and the phone verification has been
        // recorded.
        assertEquals("PIJ45V", agent.masterId);
        assertTrue(agent.phoneVerified);
        JsonObject p = agent.profile;
        // All nine saved profile fields are joined with | so that one comparison shows every
        // mismatch at once.
        assertEquals("Rina Wati|F|KTP|3578015505900002|1990-05-15|JAWA TIMUR|KOTA SURABAYA|GUBENG|AIRLANGGA",
                String.join("|", p.get("fullname").getAsString(), p.get("gender").getAsString(),
                        p.get("id_card_type").getAsString(), p.get("id_card_number").getAsString(),
                        p.get("birth_date").getAsString(), p.get("province_name").getAsString(),
                        p.get("city_name").getAsString(), p.get("district_name").getAsString(),
                        p.get("village_name").getAsString()));
        // The ID card upload kept the picture's full height of 320 pixels.
        assertEquals(320, BitmapFactory.decodeByteArray(agent.idCard, 0, agent.idCard.length).getHeight());
        // Robolectric's MediaStore answers a blank picture for a gallery uri: the app sends it as JPEG.
        assertNotNull(BitmapFactory.decodeByteArray(agent.photo, 0, agent.photo.length));
        // A JPEG stream starts with the byte 0xFF.
        assertEquals((byte) 0xFF, agent.photo[0]);

        // Waiting for approval: the server refuses the sign-in.
        openSignIn("6281299990001", "rina1234").findViewById(R.id.btn_login).performClick();
        // The app shows the server's refusal while the account awaits approval.
        assertTrue(awaitMessage().contains("menunggu persetujuan"));
    }

    @Test
    public void registeredNumberIsToldSo() {
        // A number already registered as an agent gets a message, and confirming it finishes the
        // activity.
        openRegister();
        checkPhone("081234567890");
        assertTrue(awaitMessage().contains("sudah terdaftar sebagai Agent silahkan login"));
        confirm();
        assertTrue(reg.isFinishing());

        // A number still registering resumes at the profile step, for its own user id.
        registering("AG9001", "6281299990002");
        // Destroys the first RegisterActivity before a new one is opened.
        controller.destroy();
        openRegister();
        // Given with 62 already in front, this number matches the stored username as it is.
        checkPhone("6281299990002");
        assertTrue(awaitMessage().contains("status REGISTERING"));
        confirm();
        idle();
        assertTrue(reg.signUpProfile.isVisible());
        // Resuming stores the registering agent's user id, so the profile step works under AG9001.
        assertEquals("AG9001", PropertyUtil.getUserIdProp());
    }

    @Test
    public void signUpRefusals() {
        // The agent count before the refusals, used to show that only the agent added by
        // registering was created.
        int agents = server.state.agents.size();
        View account = openAccountStep("081299990003");
        // An unknown code fails the lookup with a message, and signing up with it leaves an error
        // on the master code field.
        type(account, R.id.et_master_agent, "XYZ999");
        account.findViewById(R.id.ic_search_master).performClick();
        assertEquals("Kode master agen tidak ditemukan", awaitMessage());
        confirm();
        signUp(account, "XYZ999", "rina1234");
        assertNotNull(((TextInputLayout) account.findViewById(R.id.ti_master_agent)).getError());

        // rinawati, which has no digits, is refused by the server, while rina1234 passes.
        signUp(account, "", "rinawati");
        assertTrue(awaitMessage().startsWith("Format kata sandi tidak valid"));
        confirm();

        // Without the default master on the server, an empty master code is refused.
        server.state.masterAgents.remove("PIJ45V");
        signUp(account, "", "rina1234");
        assertEquals("Kode master agent yang anda masukan tidak valid", awaitMessage());
        confirm();

        // The number is added as a registering agent before signing up, so signup is refused
        // because the number is already taken.
        registering("AG9002", "6281299990003"); // signed up meanwhile from another phone
        signUp(account, "", "rina1234");
        assertTrue(awaitMessage().contains("sudah terdaftar sebagai agent"));
        // The count rises by exactly the one agent added by registering.
        assertEquals(agents + 1, server.state.agents.size());
        confirm();

        // A lookup answered with no error object is reported, not taken for a master agent.
        server.route("GET v2/master-agent/profile/public/{whitelabel}/{master_id}",
                req -> Reply.raw("application/json", "{}".getBytes()));
        // The lookup is repeated against the route that answers with an empty object.
        type(account, R.id.et_master_agent, "PIJ45V");
        account.findViewById(R.id.ic_search_master).performClick();
        assertEquals("Tidak dapat terhubung ke server", awaitMessage());
    }

    @Test
    public void signUpAnsweredWithAServerErrorIsReported() {
        View account = openAccountStep("081299990005");
        // Every signup now fails with HTTP 500 and error code 5000, and the app shows its generic
        // connection message.
        server.route("POST v2/agent/reg/signup", req -> Reply.error(5000, "x").status(500));
        signUp(account, "", "rina1234");
        assertEquals("Tidak dapat terhubung ke server", awaitMessage());
    }

    @Test
    public void verificationAnsweredWithAServerErrorIsReported() {
        View account = openAccountStep("081299990006");
        // Only verification fails here, so the message differs from the one for a failed signup.
        server.route("POST v2/agent/reg/verify", req -> Reply.error(5000, "x").status(500));
        signUp(account, "", "rina1234");
        assertEquals("User gagal diverifikasi, silahkan coba lagi", awaitMessage());
    }

    @Test
    public void masterProfileShowsTheServersData() {
        View account = openAccountStep("081299990004");
        // The master code is typed in lower case, yet the server's record and the saved masterId
        // use MLG27K.
        type(account, R.id.et_master_agent, "mlg27k");
        account.findViewById(R.id.ic_search_master).performClick();
        // A successful lookup opens ProfileMasterActivity.
        idleUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        assertShowsMaster(shadowOf(reg).getNextStartedActivity(), "MLG27K");
        // The master agent found is the one the new agent signs up under.
        signUp(account, "mlg27k", "rina1234");
        assertTrue(awaitMessage().startsWith("Akun anda telah berhasil dibuat"));
        assertEquals("MLG27K", server.state.agentByUsername("6281299990004").masterId);

        // After signing in, the Other tab's master profile row shows the signed-in agent's master,
        // PIJ45V here.
        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_other);
        idle();
        main.findViewById(R.id.btn_master_profile).performClick();
        ProfileMasterActivity profile = assertShowsMaster(shadowOf(main).getNextStartedActivity(), "PIJ45V");
        assertEquals("PIJ45V", ((TextView) profile.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void masterProfileWithAnEmptyAnswerStopsLoadingAndSaysSo() {
        // A JSON null body replaces the master profile answer.
        server.route("GET v2/master-agent/profile/public/{whitelabel}/{master_id}",
                req -> Reply.raw("application/json", "null".getBytes()));
        // The application must finish initializing before the activity is built directly.
        idleUntil(() -> Application.getInstance().isInitialized());
        ProfileMasterActivity profile = Robolectric.buildActivity(ProfileMasterActivity.class,
                ProfileMasterActivity.createIntent(Application.getContext(), "MLG27K")).setup().get();
        // An empty answer shows the not-connected message, and the refresh indicator must then
        // stop.
        assertEquals(profile.getString(R.string.error_message_server_not_connected), awaitMessage());
        SwipeRefreshLayout loading = profile.findViewById(R.id.swiperefresh);
        idleUntil(() -> !loading.isRefreshing());
    }

    /**
     * Checks that the intent targets ProfileMasterActivity, builds it, waits for the name, and
     * compares seven fields and the alias line with the server's master record. It returns the
     * activity for further checks.
     */
    private static ProfileMasterActivity assertShowsMaster(Intent intent, String masterId) {
        assertEquals(ProfileMasterActivity.class.getName(), intent.getComponent().getClassName());
        ProfileMasterActivity activity = Robolectric.buildActivity(ProfileMasterActivity.class, intent).setup().get();
        JsonObject m = server.state.masterAgents.get(masterId);
        idleUntil(() -> text(activity, R.id.et_fullname).equals(m.get("fullname").getAsString()));
        // ids and keys are parallel arrays: field ids[i] must show the value stored under keys[i].
        int[] ids = {R.id.et_kantor_cabang, R.id.et_master_agent, R.id.et_phone_number, R.id.et_fax, R.id.et_npwp,
                R.id.et_province, R.id.et_city};
        String[] keys = {"branch_office_level", "email", "phone_number", "fax_number", "npwp_number",
                "province_name", "city_name"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(m.get(keys[i]).getAsString(), text(activity, ids[i]));
        }
        StringBuilder alias = new StringBuilder();
        // Joins the aliases with a comma and a space, so [A, B] gives "A, B" and an empty array
        // gives an empty string.
        m.getAsJsonArray("alias").forEach(e -> alias.append(alias.length() > 0 ? ", " : "").append(e.getAsString()));
        assertEquals(alias.toString(), text(activity, R.id.tv_alias));
        return activity;
    }

    /** From the sign-in screen's "Daftar sebagai agen" link to the registration's phone step. */
    private void openRegister() {
        // Opened with empty credentials, because only the register link is used.
        SignInActivity signIn = openSignIn("", "");
        // The register link is tapped and the looper run before the button that starts
        // RegisterActivity is clicked.
        signIn.findViewById(R.id.tv_register).performClick();
        idle();
        signIn.findViewById(R.id.btn_register).performClick();
        Intent intent = shadowOf(signIn).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, and the controller is kept so the activity can be
        // destroyed later.
        controller = Robolectric.buildActivity(RegisterActivity.class, intent).setup();
        reg = controller.get();
    }

    /** Types the number in the phone step and sends it (E11). */
    private void checkPhone(String phone) {
        View step = reg.signUpPhoneVerifyFragment.getView();
        type(step, R.id.et_phone_number, phone);
        step.findViewById(R.id.btn_submit).performClick();
    }

    /** Phone check and phone verification of a new number (FirebaseAuthActivity): the account step's view. */
    private View openAccountStep(String phone) {
        openRegister();
        checkPhone(phone);
        idleUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent verify = shadowOf(reg).getNextStartedActivity();
        assertEquals(FirebaseAuthActivity.class.getName(), verify.getComponent().getClassName());
        FirebaseAuthActivity auth = Robolectric.buildActivity(FirebaseAuthActivity.class, verify).setup().get();
        // The verification screen shows the number in international form, so 081299990001 becomes
        // +6281299990001.
        assertEquals("+62" + phone.substring(1), text(auth, R.id.tv_phone));
        ((EditText) auth.findViewById(R.id.et_code)).setText("123456");
        auth.findViewById(R.id.btn_verify).performClick();
        assertTrue(auth.isFinishing());
        shadowOf(reg).receiveResult(verify, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        idle();
        View account = reg.signUpAccountFragment.getView();
        // The account step's user id is the number with 62 replacing the leading 0.
        assertEquals("62" + phone.substring(1), ((EditText) account.findViewById(R.id.et_userid)).getText().toString());
        return account;
    }

    /** An agent the server holds as still registering. */
    private static void registering(String userId, String username) {
        // Stored in the server's agent map under its user id, with status REGISTERING and no
        // profile.
        State.Agent a = new State.Agent();
        a.userId = userId;
        a.username = username;
        a.status = "REGISTERING";
        server.state.agents.put(userId, a);
    }

    /**
     * Fills the master field, then the password and its confirmation with the same value, and
     * presses next. An empty master string is typed as it is.
     */
    private static void signUp(View account, String master, String password) {
        type(account, R.id.et_master_agent, master);
        type(account, R.id.et_password, password);
        type(account, R.id.et_confirm_password, password);
        account.findViewById(R.id.btn_next).performClick();
    }

    /** Taps button, chooses item (0 gallery, 1 camera) and gives the app back result from the picker it opened. */
    private void pick(View photos, int button, int item, String action, Intent result) {
        photos.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Intent request = shadowOf(reg).getNextStartedActivity();
        assertEquals(action, request.getAction());
        shadowOf(reg).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** Taps a region field and chooses value in the list the server gave. */
    private static void choose(View form, int field, String value) {
        form.findViewById(field).performClick();
        // The list comes from the server, so the dialog shows only after the looper has run.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SpinnerDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(value, ((EditText) form.findViewById(field)).getText().toString());
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until a shown dialog with a message exists and returns its text.
     */
    private static String awaitMessage() {
        idleUntil(() -> message() != null);
        return message();
    }

    /** The message of the app's dialog on screen, or null. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The result is null when there is no dialog, when the latest one is not showing, or when
        // it has no tv_message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? null : message.getText().toString();
    }

    private static void confirm() {
        // Presses the positive button of the latest dialog, which must exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    private static void idle() {
        // Runs every task that is due on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
