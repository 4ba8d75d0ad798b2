package com.teltelio;

import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Support.backend();
    }

    @Test
    public void newUserSignsUpThroughTheThreeScreensAndCanThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonSignUp).performClick();
        RegisterActivity register = Ui.next(login, RegisterActivity.class);
        Ui.type(register, R.id.editTextFullName, "Ana Mora", R.id.editTextEmail, "ana@mail.example", R.id.editTextPhone, "88887777",
                R.id.editTextPassword, "secret1", R.id.editTextConfirmPassword, "secret1");
        Ui.tap(register, R.id.buttonSubmit);

        RegisterBillingInfoActivity billing = Ui.next(register, RegisterBillingInfoActivity.class);
        Ui.idle();
        Ui.tap(billing, R.id.textViewProvince);
        Ui.pick("San José");
        Ui.tap(billing, R.id.textViewCanton);
        Ui.pick("Escazú");
        Ui.tap(billing, R.id.textViewDistrict);
        Ui.pick("San Antonio");
        Ui.tap(billing, R.id.textViewIDType);
        Ui.pick(billing.getResources().getStringArray(R.array.id_type)[0]);
        Ui.type(billing, R.id.editTextIDNumber, "123456789", R.id.editTextOtherSign, "100 m norte del parque", R.id.editTextInvoiceEmail, "ana@mail.example");
        assertEquals("1-2345-6789", Ui.text(billing, R.id.editTextIDNumber));
        Ui.tap(billing, R.id.textViewDistributionCompany);
        Ui.pick("Distribuidora Central");
        Ui.tap(billing, R.id.buttonContinue);

        RegisterOtherInfoActivity other = Ui.next(billing, RegisterOtherInfoActivity.class);
        Ui.tap(other, R.id.textViewMaritalStatus);
        Ui.pick(other.getResources().getStringArray(R.array.marital_status_list)[1]);
        Ui.type(other, R.id.editTextProfession, "Ingeniera");
        ((CheckBox) other.findViewById(R.id.checkboxPrivacy)).setChecked(true);
        Ui.tap(other, R.id.buttonSubmit);
        assertEquals(other.getString(R.string.to_complete_registration_add_card), Ui.message());
        Ui.ok();
        assertTrue(register.isFinishing() && billing.isFinishing() && other.isFinishing());

        JsonObject user = backend.userByEmail("ana@mail.example");
        assertEquals("{\"addressId\":1,\"addressLine1\":\"100 m norte del parque\",\"addressLine2\":\"\",\"district\":\"San Antonio\",\"city\":\"Escazú\","
                + "\"state\":\"San José\",\"country\":\"Costa Rica\",\"zipCode\":\"\",\"countryCode\":\"+506\",\"phone\":\"88887777\"}", user.get("address").toString());
        JsonObject info = user.getAsJsonObject("additionalInfo");
        assertEquals("Physical ID 123456789 Single Ingeniera 1", info.get("cardType").getAsString() + " " + info.get("cardNumber").getAsString() + " "
                + info.get("maritalStatus").getAsString() + " " + info.get("profession").getAsString() + " " + info.get("noOfRFID"));

        ArkkSoftWebViewActivity page = Ui.next(other, ArkkSoftWebViewActivity.class);
        assertEquals("register", page.getIntent().getStringExtra("action"));
        user.getAsJsonArray("cards").add(ArkkSoftWebViewActivityTest.card());
        Ui.callback(page);
        assertEquals(page.getString(R.string.thanks_for_registering_will_send_confirmation_once_approved), Ui.message());
        Ui.ok();
        login = Ui.next(page, LoginActivity.class);
        Ui.type(login, R.id.editTextUsername, "ana@mail.example", R.id.editTextPassword, "secret1");
        Ui.tap(login, R.id.buttonLogin);
        assertEquals(MainActivity.class.getName(), Ui.started(login).getComponent().getClassName());
    }

    @Test
    public void registerChecksEachFieldInTurnThenTheServerRefusals() throws Exception {
        backend.newUser("taken@mail.example", "pw").getAsJsonObject("address").addProperty("phone", "88880000");
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Object[][] steps = {{R.id.editTextFullName, "  Ana  ", R.string.full_name_should_n_characters},
                {R.id.editTextFullName, "Ana Mora", R.string.enter_email_id},
                {R.id.editTextEmail, "ana@mail", R.string.enter_valid_email_id},
                {R.id.editTextEmail, "ana@mail.example", R.string.enter_mobile},
                {R.id.editTextPhone, "8888", R.string.invalid_mobile},
                {R.id.editTextPhone, "88887777", R.string.enter_password},
                {R.id.editTextPassword, "12345", R.string.password_is_too_short},
                {R.id.editTextPassword, "secret1", R.string.enter_confirm_password},
                {R.id.editTextConfirmPassword, "secret2", R.string.password_confirm_password_not_match}};
        Ui.tap(activity, R.id.buttonSubmit);
        assertEquals(activity.getString(R.string.enter_full_name), Ui.snack(activity));
        for (Object[] step : steps) {
            Ui.type(activity, step[0], step[1]);
            Ui.tap(activity, R.id.buttonSubmit);
            assertEquals(activity.getString((Integer) step[2]), Ui.snack(activity));
        }

        Ui.type(activity, R.id.editTextConfirmPassword, "secret1", R.id.editTextEmail, "taken@mail.example");
        Ui.tap(activity, R.id.buttonSubmit);
        assertEquals(activity.getString(R.string.email_already_exist), Ui.message());
        Ui.type(activity, R.id.editTextEmail, "ana@mail.example", R.id.editTextPhone, "88880000");
        Ui.tap(activity, R.id.buttonSubmit);
        assertEquals(activity.getString(R.string.mobile_already_exist), Ui.message());
        assertEquals(null, Ui.started(activity));

        CountryCodePicker picker = activity.findViewById(R.id.countryCodePicker);
        picker.setCountryForNameCode("US");
        Ui.type(activity, R.id.editTextPhone, "123456789012");
        assertEquals("1234567890", Ui.text(activity, R.id.editTextPhone));
        Ui.tap(activity, R.id.buttonClearAll);
        assertEquals("+506", Ui.text(activity, R.id.countryCodePicker));
        for (int id : new int[]{R.id.editTextFullName, R.id.editTextEmail, R.id.editTextPassword, R.id.editTextConfirmPassword, R.id.editTextPhone}) {
            assertEquals("", Ui.text(activity, id));
        }
        Ui.type(activity, R.id.editTextPhone, "123456789012");
        assertEquals("12345678", Ui.text(activity, R.id.editTextPhone));

        Ui.tap(activity, R.id.buttonLogin);
        Intent intent = Ui.started(activity);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
