/*
 * Checks card details, sends them with device, app and price fields as a form-encoded HTTPS POST,
 * and turns the comma-separated reply into a PaymentResponse and an on-screen result. create
 * validates the raw strings before the constructor runs. purchase is the entry point: it picks a
 * PriceOption from the provider's active ChannelRule, shows a connecting form, then calls pay,
 * which uses openConnection and readResponse. The connection field is shared by openConnection,
 * pay and close.
 */
package com.lm.billing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CreditCardPayment
        implements Purchasable {

    public static final String SERVER_URL =
            "https://payment.example/LMProMM/Msg";
    public static final String PARAM_CARD_NUMBER = "card_number";
    public static final String PARAM_CVC = "cvc";
    public static final String PARAM_EXP_MONTH = "exp_month";
    public static final String PARAM_EXP_YEAR = "exp_year";
    public static final String PARAM_HOLDER_NAME = "holder_name";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_SMSC = "smsc";
    public static final String PARAM_IMEI = "imei";
    public static final String PARAM_IMSI = "imsi";
    public static final String PARAM_AID = "aid";
    public static final String PARAM_RID = "rid";
    public static final String PARAM_PRICE = "price";
    public static final String PARAM_CURRENCY = "currency";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_LICENSE_TYPE = "license_type";
    public static final String PARAM_LICENSE_LENGTH = "license_length";
    public static final String PARAM_PLATFORM = "platform";
    public static final String PARAM_PHONE_MODEL = "phone_model";
    public static final String PARAM_USER_ID = "user_id";


    private CreditCardType product;
    private String cardNumber;
    private int cvc;
    private int expMonth;
    private int expYear;
    private String email;

    /**
     * HTTPS link for a payment in flight; null before openConnection runs and after pay or close
     * has finished with it.
     */
    private HttpsConnection connection;

    public CreditCardPayment(
            CreditCardType product,
            String cardNumber,
            int cvc,
            int expMonth,
            int expYear,
            String email) {
        this.product = product;
        this.cardNumber = cardNumber;
        this.cvc = cvc;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.email = email;
    }

    /**
     * Turns a server error code into localized text; any code not listed here, such as 6, 7, 11 or
     * 13, gets the unspecified message.
     */
    public static String errorMessage(int code) {
        switch (code) {
            case 1:
                return Localizer.get("E_RESPONSE_CC_EXPIRED");
            case 2:
                return Localizer.get("E_RESPONSE_CC_INVALID");
            case 3:
                return Localizer.get("E_RESPONSE_AUTH_FAILED");
            case 4:
                return Localizer.get("E_RESPONSE_VERI_INVALID");
            case 5:
                return Localizer.get("E_RESPONSE_CC_BANNED");
            case 8:
                return Localizer.get("E_RESPONSE_CONNECT_FAIL");
            case 9:
                return Localizer.get("E_RESPONSE_ALREADY_PAID");
            case 10:
                return Localizer.get("E_RESPONSE_SYSTEM_FAIL");
            case 12:
                return Localizer.get("E_RESPONSE_CC_TEMP_BANNED");
            case 14:
                return Localizer.get("E_RESPONSE_INVALID_PRICE");
            default:
                return Localizer.get("E_RESPONSE_UNSPECIFIED");
        }
    }

    /**
     * Luhn check: walking from the last digit, every second digit is doubled and reduced by 9 when
     * over 9, and the sum must be a multiple of 10. For 79927398713 the undoubled digits give 42
     * and the doubled ones 2+7+6+4+9=28, so the total is 70 and it passes. A non-digit, including
     * a space, makes parseInt throw NumberFormatException; an empty string sums to 0 and returns
     * true.
     */
    public static boolean isValidCardNumber(String accountNumber) {
        // LUHN Formula for validation of credit card.
        int s1 = 0, s2 = 0;
        int len;

        len = accountNumber.length();
        for (int i = len - 1; i >= 0; i--) {
            String reversedCCnum = new StringBuffer().append("").append(accountNumber.charAt(i)).toString();
            int tempNum = Integer.parseInt(reversedCCnum);
            if ((s1 & 1) != 0) {
                tempNum <<= 1;
                if (tempNum > 9) // if its greater than 9
                    tempNum -= 9; // subtract 9
            }
            s2 += tempNum;
            s1++;
        }
        if (s2 % 10 == 0) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * True while the card is valid through the whole of its expiry month; Calendar.MONTH counts
     * from 0, hence the +1. If the current month is 3 of year Y, then 3/Y passes, 2/Y fails, and
     * any month of Y+1 passes. The year is compared as written, so a two-digit 27 is taken as year
     * 27 and fails.
     */
    public static boolean isNotExpired(int month, int year) {
        Calendar curr = Calendar.getInstance();
        curr.setTime(new Date(System.currentTimeMillis()));
        int variableMonth = curr.get(Calendar.MONTH) + 1;
        int currentYear = curr.get(Calendar.YEAR);

        if (currentYear < year)
            return true;
        else if (currentYear == year) {
            if (variableMonth <= month)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Validates the fields in a fixed order: card number, CVC, month, year, expiry date, then
     * email. It throws IllegalArgumentException at the first failure, with an E_ key naming the
     * field as its message rather than display text.
     */
    public static CreditCardPayment create(
            CreditCardType product,
            String cardNumber,
            String cvc,
            String expMonth,
            String expYear,
            String email) {

        try {
            // The zero test rejects an all-zero number, whose Luhn sum of 0 would pass. An empty
            // string, or a number too long for a long, throws NumberFormatException, which is
            // caught below.
            if (!isValidCardNumber(cardNumber) || Long.parseLong(cardNumber) == 0) {
                throw new IllegalArgumentException("E_ILLEGAL_CREDIT_CARD_NUMBER");
            }
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("E_ILLEGAL_CREDIT_CARD_NUMBER");
        }

        int intCvc;

        try {
            if (cvc.length() < 3 || cvc.length() > 4) {
                throw new IllegalArgumentException("E_ILLEGAL_VERIFICATION_CODE");
            }
            intCvc = Integer.parseInt(cvc);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("E_ILLEGAL_VERIFICATION_CODE");
        }

        int intExpMonth;

        try {
            intExpMonth = Integer.parseInt(expMonth);
            // Only 1 through 12 pass. This IllegalArgumentException is not a
            // NumberFormatException, so the handler below does not catch it and it leaves
            // unchanged.
            if (intExpMonth > 12 || intExpMonth <= 0) {
                throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_MONTH");
            }
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_MONTH");
        }

        int intExpYear;

        try {
            intExpYear = Integer.parseInt(expYear);
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_YEAR");
        }

        if (!isNotExpired(intExpMonth, intExpYear))
            throw new IllegalArgumentException("E_ILLEGAL_EXPIRATION_DATETIME");

        if (email == null || !isValidEmail(email))
            throw new IllegalArgumentException("E_ILLEGAL_EMAIL");

        return new CreditCardPayment(
                product,
                cardNumber,
                intCvc,
                intExpMonth,
                intExpYear,
                email);
    }

    private static boolean isValidEmail(
            String email) {
        if (email == null || email.length() < 5)
            return false;

        int haveDot = 0;
        int haveAt = 0;
        char last_char = ' ';
        boolean start = true;
        for (int i = 0; i < email.length(); ++i) {
            char current_char = email.charAt(i);

            if (start == false) {
                if (current_char == '.') {
                    if (last_char == '.' || last_char == '@')
                        return false;

                    if (haveAt != 0)
                        haveDot = 1;
                }

                if (current_char == '@') {
                    if (last_char == '.')
                        return false;

                    if (haveAt != 0)
                        return false;

                    haveAt = 1;
                }
            } else {
                if (current_char == '.' || current_char == '@')
                    return false;
            }

            start = false;
            last_char = current_char;
        }

        if (last_char == '.')
            return false;

        if (haveAt == 0 || haveDot == 0)
            return false;

        return true;
    }

    public CreditCardType getProduct() {
        return product;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Strips only space characters; any other separator stays in the value sent as card_number.
     */
    public String getCleanCardNumber() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < cardNumber.length(); i++) {
            if (cardNumber.charAt(i) != ' ') {
                result.append(cardNumber.charAt(i));
            }
        }
        return result.toString();
    }

    public int getCvc() {
        return cvc;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return "A " + product.getName() + " Card";
    }

    public String getDescription(
            int itemIndex) {
        return product.getDescription(itemIndex);
    }

    public Image getImage() {
        return product.getImage();
    }

    private static char toHexDigit(
            int n) {
        if (n < 10) return (char) ('0' + n);
        else return (char) ('A' + (n - 10));
    }

    /**
     * Form-encodes a value. ASCII letters, digits, -_.!~*'() and the double quote stay as they
     * are. Every other char becomes '%' and two uppercase hex digits from its low eight bits, so a
     * space gives %20 and '@' gives %40. The output is always plain ASCII.
     */
    private static String urlEncode(
            String str) {
        String okay = "-_.!~*'()\"";
        StringBuffer buf = new StringBuffer();
        int len = str.length();
        for (int i = 0; i < len; ++i) {
            char ch = str.charAt(i);
            if ((ch >= '0' && ch <= '9') ||
                    (ch >= 'a' && ch <= 'z') ||
                    (ch >= 'A' && ch <= 'Z')) {
                buf.append(ch);
            } else {
                int idx = okay.indexOf(ch);
                if (idx >= 0) {
                    buf.append(ch);
                } else {
                    buf.append('%');
                    buf.append(toHexDigit((ch & 0xF0) >> 4));
                    buf.append(toHexDigit(ch & 0x0F));
                }
            }
        }
        return buf.toString();
    }

    /**
     * Appends name=value& and encodes only the value; a null value is sent as an empty field, so
     * the name still appears.
     */
    private static void writeField(
            PrintStream stream,
            String name,
            String value) {
        if (value == null) value = "";
        stream.print(name + '=' + urlEncode(value) + '&');
    }

    /**
     * Stores the connection in the field, writes the whole POST body and returns the connection
     * without reading the reply. The body is built in memory first so Content-Length is known
     * before any byte is sent. Because the names and urlEncode output are ASCII, the char count
     * equals the byte count. On a RuntimeException or IOException the connection is closed and the
     * field cleared before the exception is rethrown.
     */
    private HttpsConnection openConnection(
            PriceOption option) throws IOException {
        connection =
                (HttpsConnection) Connector.open(
                        SERVER_URL);
        try {
            connection.setRequestMethod("POST");
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            PrintStream stream = new PrintStream(byteStream);
            writeField(stream, PARAM_CARD_NUMBER, getCleanCardNumber());
            writeField(stream, PARAM_CVC, Integer.toString(getCvc()));
            writeField(stream, PARAM_EXP_MONTH, Integer.toString(getExpMonth()));
            writeField(stream, PARAM_EXP_YEAR, Integer.toString(getExpYear()));
            writeField(stream, PARAM_EMAIL, getEmail());
            writeField(stream, PARAM_SMSC, Billing.getSmscAddress());
            String aid = Billing.getAppId();
            // When the id holds a '/', the character at index 3 is dropped, so "abc/def" becomes
            // "abcdef". An id shorter than 4 characters makes substring throw.
            if (aid.indexOf("/") >= 0) {
                aid = aid.substring(0, 3) + aid.substring(4);
            }
            writeField(stream, PARAM_AID, aid);
            writeField(stream, PARAM_RID, Billing.getAppName());
            // Price is sent in whole hundredths, truncated by the int cast: 2.5 becomes 250.
            writeField(stream, PARAM_PRICE, Integer.toString((int) (option.price * 100)));
            writeField(stream, PARAM_CURRENCY, option.currency);
            writeField(stream, PARAM_LANGUAGE, System.getProperty("microedition.locale"));
            writeField(stream, PARAM_LICENSE_TYPE, "0");
            writeField(stream, PARAM_LICENSE_LENGTH, "0");
            // user_id is written only when a product id exists; every other field is always sent,
            // empty if its value is null.
            if (Billing.getProductId() != null)
                writeField(stream, PARAM_USER_ID, Billing.getProductId());
            // last field, so no trailing '&'
            stream.print(PARAM_PLATFORM + '=' + urlEncode("30"));
            stream.flush();
            String content = new String(byteStream.toByteArray());


            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(content.length()));

            OutputStream out = connection.openOutputStream();
            out.write(content.getBytes());
            out.close();
            return connection;
        } catch (RuntimeException e) {
            connection.close();
            connection = null;
            throw e;
        } catch (IOException e) {
            connection.close();
            connection = null;
            throw e;
        }
    }

    /**
     * Reads the body to end of stream in 256-byte chunks; the nested finally blocks close both
     * streams whether or not reading fails.
     */
    private static byte[] readResponse(
            HttpsConnection connection) throws IOException {
        InputStream in = connection.openInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[256];
                for (; ; ) {
                    int n = in.read(buf);
                    if (n == -1) break;
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Sends the request and requires HTTP 200, otherwise it throws an IOException carrying the
     * status code and server message. After st.nextLine() it parses the reply as four integers in
     * order: error code, amount, rate and tax. The finally closes and clears the connection on
     * every path.
     */
    public PaymentResponse pay(
            ChannelRule rules,
            PriceOption option) throws IOException {

        connection = openConnection(option);
        try {
            int response_code;
            if ((response_code = connection.getResponseCode()) != HttpsConnection.HTTP_OK) {
                throw new IOException(Localizer.get("E_CREDIT_CARD_SERVER_SENT_FAILURE") + " " + response_code + " " + connection.getResponseMessage());
            }

            byte[] response = readResponse(connection);

            CsvTokenizer st = new CsvTokenizer(new String(response));

            System.out.println(new String(response));
            try {
                st.nextLine();
                int errorCode = Integer.parseInt(st.nextToken());
                int amount = Integer.parseInt(st.nextToken());
                int rate = Integer.parseInt(st.nextToken());
                int tax = Integer.parseInt(st.nextToken());
                return new PaymentResponse(response_code, errorCode, amount, rate, tax);
            } catch (ParseException e) {
                e.printStackTrace();
                throw new IOException(Localizer.get("E_CREDIT_CARD_BAD_SERVER_RESPONSE"));
            }

        } finally {
            connection.close();
            connection = null;
        }
    }

    /**
     * Releases the connection if one is still open and ignores any error, so it may be called at
     * any time and more than once.
     */
    public void close() {
        try {
            if (connection != null) {
                connection.close();
                connection = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the success text from localized lines. convertedPrice and vatable_vat are hundredths
     * printed with two decimals, so 1234 gives 12.34 and 5 gives 0.05. The original price in its
     * own currency follows unless that currency is EUR. vatable prints as vatable/1000, '.',
     * vatable%1000, so 19000 gives 19.0.
     */
    public static String buildReceipt(
            String currencyStr,
            String currency,
            float originalPrice,
            int convertedPrice,
            int vatable,
            int vatable_vat) {
        StringBuffer paymentReceipt = new StringBuffer();

        paymentReceipt.append(Localizer.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_1"));
        paymentReceipt.append("\n");

        paymentReceipt.append(Localizer.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_2"));
        paymentReceipt.append(": \u20AC ");
        String mantissa;
        int convertedPriceMantissa = (convertedPrice % 100);
        if (convertedPriceMantissa < 10) {
            mantissa = "0" + convertedPriceMantissa;
        } else {
            mantissa = "" + convertedPriceMantissa;
        }
        paymentReceipt.append((convertedPrice / 100) + "." + mantissa);
        if (!currency.equals("EUR")) {
            paymentReceipt.append(" = " + currency + " " + originalPrice);
        }
        paymentReceipt.append("\n");

        paymentReceipt.append(Localizer.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_3"));
        paymentReceipt.append(" (");
        paymentReceipt.append(vatable / 1000);
        paymentReceipt.append('.');
        paymentReceipt.append(vatable % 1000);
        paymentReceipt.append("%): ");
        int vatable_vat_mantissa = (vatable_vat % 100);
        if (vatable_vat_mantissa < 10) {
            mantissa = "0" + vatable_vat_mantissa;
        } else {
            mantissa = "" + vatable_vat_mantissa;
        }
        paymentReceipt.append((vatable_vat / 100) + ".");
        paymentReceipt.append(mantissa);
        paymentReceipt.append(" \u20AC\n");
        paymentReceipt.append(Localizer.get("S_CREDIT_CARD_PAYMENT_SUCCEEDED_4"));
        paymentReceipt.append("\n");

        return paymentReceipt.toString();
    }

    /**
     * Returns 1 once the server reports code 0 and a receipt has been shown. Returns -1 when there
     * is no active card rule, when itemIndex is outside rules.prices, on a non-zero server code,
     * or when anything throws. Every failure after the index check shows an alert. pay runs on the
     * calling thread while the connecting form is current.
     */
    public int purchase(
            MIDlet midlet,
            String configText,
            int itemIndex,
            String purchaseMessage) {

        ChannelRule rules = product.getProvider().findActiveCard();
        if (rules == null || (itemIndex < 0) || (itemIndex >= rules.prices.length))
            return -1;
        PriceOption option = rules.prices[itemIndex];

        Display display = Display.getDisplay(midlet);
        try {
            display.setCurrent(new ConnectingScreen(this).getForm());

            PaymentResponse response = pay(rules, option);
            if (response != null && response.errorCode != 0) {
                AppUi.showAlert(Localizer.get("T_CREDIT_CARD_PAYMENT_FAILED"),
                        Localizer.get("S_CREDIT_CARD_PAYMENT_ERRORCODE") + " " + errorMessage(response.errorCode));

                return -1;
            }

            StringBuffer paymentReceipt = new StringBuffer();
            paymentReceipt.append(buildReceipt(
                    option.currencyText,
                    option.currency,
                    option.price,
                    response.amount,
                    response.rate,
                    response.tax));
            // AppUi.showAlert puts back the screen that was current before it, here the connecting
            // form.
            AppUi.showAlert(Localizer.get("T_CREDIT_CARD_PAYMENT_SUCCEEDED"), paymentReceipt.toString());

            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            AppUi.showAlert(Localizer.get("T_CREDIT_CARD_PAYMENT_FAILED"), Localizer.get("S_CREDIT_CARD_PAYMENT_FAILED"));
            return -1;
        }
    }

}
