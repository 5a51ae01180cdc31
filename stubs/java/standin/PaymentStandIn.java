package standin;

public final class PaymentStandIn {

    public static void start() {
    }
}
