package standin;

public final class PaymentStandIn {

    public static void start() throws java.io.IOException {
    }
}
