/*
 * Robolectric tests of the three-step sign-up. RegisterActivity takes name, email, phone and
 * password; RegisterBillingInfoActivity takes address, ID and invoice data;
 * RegisterOtherInfoActivity takes marital status, profession, RFID cards and tax exemption, then
 * creates the account and opens the card page. The screens share DataStorage.registerRequest,
 * which tests that start mid-flow fill in themselves before building the screen. The checking
 * tests fix one field at a time and assert the next snackbar error, so the order of their steps
 * follows the order in which each screen validates. The Backend from Support.backend() holds
 * created users and is seeded or cleared to provoke duplicate-email and duplicate-phone refusals.
 */
package com.teltelio;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;

import com.google.gson.JsonObject;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.teltelio.API.RegisterRequest;
import com.teltelio.Utils.AppConfig;
import com.teltelio.Utils.DataStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Set before each test. Its users are seeded to provoke refusals and read back to check what
     * registration sent.
     */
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
        // Entry 0 of id_type is the Physical ID. 123456789 typed into it is shown as 1-2345-6789,
        // while the backend later receives the bare digits.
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
        // Submitting creates the account and asks the user to add a card. After OK, all three
        // sign-up screens are finishing.
        assertEquals(other.getString(R.string.to_complete_registration_add_card), Ui.message());
        Ui.ok();
        assertTrue(register.isFinishing() && billing.isFinishing() && other.isFinishing());

        JsonObject user = backend.userByEmail("ana@mail.example");
        // The saved address uses the typed other sign as addressLine1, has an empty addressLine2
        // and zipCode, and keeps +506 with the phone. Marital status entry 1 is stored as Single,
        // and noOfRFID is 1 because the counter was never touched.
        assertEquals("{\"addressId\":1,\"addressLine1\":\"100 m norte del parque\",\"addressLine2\":\"\",\"district\":\"San Antonio\",\"city\":\"Escazú\","
                + "\"state\":\"San José\",\"country\":\"Costa Rica\",\"zipCode\":\"\",\"countryCode\":\"+506\",\"phone\":\"88887777\"}", user.get("address").toString());
        JsonObject info = user.getAsJsonObject("additionalInfo");
        assertEquals("Physical ID 123456789 Single Ingeniera 1", info.get("cardType").getAsString() + " " + info.get("cardNumber").getAsString() + " "
                + info.get("maritalStatus").getAsString() + " " + info.get("profession").getAsString() + " " + info.get("noOfRFID"));

        // The card page opens with action register. Once a card is added to the backend user and
        // the page's callback fires, the thanks message leads to LoginActivity, where the new
        // credentials reach MainActivity.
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
        // Each row types one value and expects the snackbar error of the next unmet rule, so rows
        // follow validation order. For example, "  Ana  " fails the name length; once a valid name
        // is typed, the error moves on to the missing email.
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
        assertEquals(activity.getString(R.string.enter_full_name), Support.snackbar(activity));
        for (Object[] step : steps) {
            Ui.type(activity, step[0], step[1]);
            Ui.tap(activity, R.id.buttonSubmit);
            assertEquals(activity.getString((Integer) step[2]), Support.snackbar(activity));
        }

        // With a valid form, the server refusals come as dialogs: first for the taken email, then,
        // with a new email, for the taken phone. No next screen is started.
        Ui.type(activity, R.id.editTextConfirmPassword, "secret1", R.id.editTextEmail, "taken@mail.example");
        Ui.tap(activity, R.id.buttonSubmit);
        assertEquals(activity.getString(R.string.email_already_exist), Ui.message());
        Ui.type(activity, R.id.editTextEmail, "ana@mail.example", R.id.editTextPhone, "88880000");
        Ui.tap(activity, R.id.buttonSubmit);
        assertEquals(activity.getString(R.string.mobile_already_exist), Ui.message());
        assertNull(Ui.started(activity));

        // The phone field's maximum length follows the country. With US it keeps 10 of the 12
        // typed digits. After Clear All resets the picker to +506 and empties every field, it
        // keeps 8.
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

    /**
     * Taps the button and compares the snackbar with the message formatted with args. A lone null
     * argument arrives as a one-element array, which messages without placeholders ignore.
     */
    private static void expect(android.app.Activity activity, int button, int message, Object... args) throws Exception {
        Ui.tap(activity, button);
        assertEquals(activity.getString(message, args), Support.snackbar(activity));
    }

    @Test
    public void billingInfoChecksTheAddressAndTheIdNumberByTypeAndCountry() throws Exception {
        // The billing screen reads and fills DataStorage.registerRequest, so a fresh request must
        // be in place before the screen is built.
        DataStorage.registerRequest = new RegisterRequest(RuntimeEnvironment.getApplication());
        RegisterBillingInfoActivity activity = Robolectric.buildActivity(RegisterBillingInfoActivity.class).setup().get();
        Ui.idle();
        int next = R.id.buttonContinue;
        String[] types = activity.getResources().getStringArray(R.array.id_type);
        expect(activity, next, R.string.select_province);
        Ui.tap(activity, R.id.textViewProvince);
        Ui.pick("Alajuela");
        expect(activity, next, R.string.select_canton);
        Ui.tap(activity, R.id.textViewCanton);
        Ui.pick("Alajuela");
        expect(activity, next, R.string.select_district);
        Ui.tap(activity, R.id.textViewDistrict);
        Ui.pick("San José");
        // After the address pickers, the other-sign text is required. Zip code 2010 is rejected,
        // while an empty zip code passes on to the ID type check.
        expect(activity, next, R.string.invalid_other_sign);
        Ui.type(activity, R.id.editTextOtherSign, "Calle 5", R.id.editTextZipCode, "2010");
        expect(activity, next, R.string.enter_valid_zipcode);
        Ui.type(activity, R.id.editTextZipCode, "");
        expect(activity, next, R.string.select_id_type_);
        // Each row holds an id_type index, the typed number, the expected error and, when present,
        // the number in the message. A 4-digit Physical ID gets the 9-digit message, 012345678 is
        // rejected, types 1 and 2 reject the numbers shown, and type 3 asks for 12 digits.
        Object[][] ids = {{0, "1234", R.string.id_number_sould_be_n_digits, 9}, {0, "012345678", R.string.enter_valid_id_number},
                {1, "3123456789", R.string.enter_valid_id_number}, {2, "4123456789", R.string.enter_valid_id_number},
                {3, "12345", R.string.id_number_sould_be_n_digits, 12}};
        for (Object[] id : ids) {
            Ui.tap(activity, R.id.textViewIDType);
            Ui.pick(types[(Integer) id[0]]);
            Ui.type(activity, R.id.editTextIDNumber, id[1]);
            expect(activity, next, (Integer) id[2], id.length > 3 ? id[3] : null);
        }
        // Type 4 uses a separate free-text number field and leaves the digital invoice box
        // unchecked and hidden. The empty field needs at least 1 character; AB-1 is rejected and
        // AB1 passes.
        Ui.tap(activity, R.id.textViewIDType);
        Ui.pick(types[4]);
        CheckBox invoice = activity.findViewById(R.id.checkboxRequiredDigitalInvoice);
        assertFalse(invoice.isChecked() || invoice.isShown());
        expect(activity, next, R.string.id_number_sould_be_between_minimum_n_characters, 1);
        Ui.type(activity, R.id.editTextIDNumberOther, "AB-1");
        expect(activity, next, R.string.invalid_id_number);
        Ui.type(activity, R.id.editTextIDNumberOther, "AB1");
        expect(activity, next, R.string.select_distribution_company);

        // Type 1 is stored as State Institution, with 2123456789 formatted as 2-123-456789.
        Ui.tap(activity, R.id.textViewIDType);
        Ui.pick(types[1]);
        Ui.type(activity, R.id.editTextIDNumber, "2123456789", R.id.editTextNISENumber, "555");
        Ui.tap(activity, R.id.textViewDistributionCompany);
        Ui.pick("Cooperativa Rural");
        invoice.setChecked(false);
        // For this type, leaving the invoice box unchecked gives required_digital_invoice. Once it
        // is checked, ana@ fails the email check.
        expect(activity, next, R.string.required_digital_invoice);
        invoice.setChecked(true);
        Ui.type(activity, R.id.editTextInvoiceEmail, "ana@");
        expect(activity, next, R.string.enter_valid_email_id);

        // Choosing Panama swaps the province, canton and district pickers for text fields and
        // hides NISE. The stored request then holds the typed names and an empty NISE and
        // distribution company, even though Cooperativa Rural was picked earlier.
        Ui.tap(activity, R.id.textViewCountry);
        Ui.pick("Panama");
        assertFalse(activity.findViewById(R.id.textViewProvince).isShown() || activity.findViewById(R.id.editTextNISENumber).isShown());
        expect(activity, next, R.string.enter_province);
        Ui.type(activity, R.id.editTextProvince, "Panamá", R.id.editTextCanton, "San Miguelito", R.id.editTextDistrict, "Amelia", R.id.editTextInvoiceEmail, "ana@mail.example");
        Ui.tap(activity, next);
        assertEquals(RegisterOtherInfoActivity.class.getName(), Ui.started(activity).getComponent().getClassName());
        RegisterRequest request = DataStorage.registerRequest;
        assertEquals("Panama Panamá San Miguelito Amelia Calle 5 State Institution 2-123-456789 ana@mail.example",
                String.join(" ", request.address.country, request.address.state, request.address.city, request.address.district,
                        request.address.addressLine1, request.additionalInfo.cardType, request.additionalInfo.cardNumber, request.additionalInfo.invoiceEmail));
        assertEquals("", request.additionalInfo.niseNumber + request.additionalInfo.distributionCompany);
    }

    /**
     * Opens the date dialog for the field, sets the given day of January 2030 (month index 0) and
     * confirms with OK.
     */
    private static void date(android.app.Activity activity, int field, int day) throws Exception {
        Ui.tap(activity, field);
        ((DatePicker) Ui.dialog().findViewById(R.id.datePicker)).updateDate(2030, 0, day);
        Ui.ok();
    }

    @Test
    public void otherInfoCountsRfidCardsChecksTheExemptionAndRegisters() throws Exception {
        // Only email, mobile and card number are filled in. The card number is given with dashes
        // and is sent without them.
        RegisterRequest request = new RegisterRequest(RuntimeEnvironment.getApplication());
        request.userInfo.email = "ana@mail.example";
        request.address.mobile = "88887777";
        request.additionalInfo.cardNumber = "1-2345-6789";
        DataStorage.registerRequest = request;
        RegisterOtherInfoActivity activity = Robolectric.buildActivity(RegisterOtherInfoActivity.class).setup().get();
        int[] rfid = {R.id.textViewRFIDCount, R.id.textViewRFIDCardPrice, R.id.textViewTotal, R.id.textViewShippingCost};
        String money = AppConfig.currencySymbol().toString();
        // The first card costs nothing, and the total and shipping show 0.00. Each extra card adds
        // 5,000.00 to the total, and shipping shows 3,000.00 once there are two cards; for
        // example, 10 cards total 45,000.00 for 9 paid cards.
        assertEquals("1 " + money + "5,000.00 " + money + "0.00 " + money + "0.00", Ui.text(activity, rfid));
        Ui.tap(activity, R.id.buttonRFIDPlus);
        assertEquals("2 " + money + "5,000.00 " + money + "5,000.00 " + money + "3,000.00", Ui.text(activity, rfid));
        // Nine more taps try for 11 cards. The count stops at 10 and a toast names that limit; ten
        // minus taps then stop at 1, not 0.
        for (int i = 0; i < 9; i++) {
            Ui.tap(activity, R.id.buttonRFIDPlus);
        }
        assertEquals("10 " + money + "45,000.00", Ui.text(activity, R.id.textViewRFIDCount, R.id.textViewTotal));
        assertEquals(activity.getString(R.string.you_can_apply_max_n_cards, 10), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            Ui.tap(activity, R.id.buttonRFIDMinus);
        }
        assertEquals("1", Ui.text(activity, R.id.textViewRFIDCount));

        int submit = R.id.buttonSubmit;
        expect(activity, submit, R.string.select_marital_status);
        Ui.tap(activity, R.id.textViewMaritalStatus);
        Ui.pick(activity.getString(R.string.other));
        expect(activity, submit, R.string.invalid_marital_status);
        Ui.type(activity, R.id.editTextMaritalStatus, " Unión libre ");
        expect(activity, submit, R.string.invalid_profession);
        Ui.type(activity, R.id.editTextProfession, "Ingeniera");
        expect(activity, submit, R.string.please_accept_terms_and_conditions);
        ((CheckBox) activity.findViewById(R.id.checkboxTaxExemption)).setChecked(true);
        expect(activity, submit, R.string.invalid_TIN);
        Ui.type(activity, R.id.editTextTIN, "3101123456", R.id.editTextExemptionPercentage, "14");
        expect(activity, submit, R.string.invalid_exonerated_percentage);
        Ui.type(activity, R.id.editTextExemptionPercentage, "13");
        expect(activity, submit, R.string.invalid_exception_start_date);
        // Picking the end date first still reports the missing start date. An end date before the
        // start date reports invalid_exception_end_date both when picked and on submit.
        date(activity, R.id.textViewExemptionEndDate, 20);
        assertEquals(activity.getString(R.string.invalid_exception_start_date), Support.snackbar(activity));
        date(activity, R.id.textViewExemptionStartDate, 10);
        date(activity, R.id.textViewExemptionEndDate, 5);
        assertEquals(activity.getString(R.string.invalid_exception_end_date), Support.snackbar(activity));
        expect(activity, submit, R.string.invalid_exception_end_date);
        date(activity, R.id.textViewExemptionEndDate, 20);
        assertEquals("10/01/2030 20/01/2030", Ui.text(activity, R.id.textViewExemptionStartDate, R.id.textViewExemptionEndDate));
        expect(activity, submit, R.string.please_accept_terms_and_conditions);

        ((CheckBox) activity.findViewById(R.id.checkboxPrivacy)).setChecked(true);
        // A backend user with the same email makes submit fail with email_already_exist. Once
        // users are cleared, the account is created.
        backend.newUser("ana@mail.example", "pw");
        Ui.tap(activity, submit);
        assertEquals(activity.getString(R.string.email_already_exist), Ui.message());
        backend.users.clear();
        Ui.tap(activity, submit);
        assertEquals(activity.getString(R.string.to_complete_registration_add_card), Ui.message());
        // The sent additionalInfo has an empty cardType, the card number without dashes, the
        // trimmed marital status and a percentage of 13.0. The start is 06:00:00 on the 10th, and
        // the end is 05:59:59 on the day after the picked 20th.
        assertEquals("{\"cardType\":\"\",\"cardNumber\":\"123456789\",\"invoiceEmail\":\"\",\"niseNumber\":\"\",\"distributionCompany\":\"\","
                + "\"requiredDigitalInvoice\":false,\"maritalStatus\":\"Unión libre\",\"profession\":\"Ingeniera\",\"taxExemption\":true,\"taxId\":\"3101123456\","
                + "\"exonerationPercentage\":13.0,\"exonerationStartDate\":\"2030-01-10 06:00:00\",\"exonerationEndDate\":\"2030-01-21 05:59:59\",\"noOfRFID\":1}",
                backend.userByEmail("ana@mail.example").get("additionalInfo").toString());

        // The privacy policy link starts a view intent whose data is AppConfig.TERMS_URL.
        Ui.tap(activity, R.id.textViewPrivacyPolicy);
        assertEquals(AppConfig.TERMS_URL, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
