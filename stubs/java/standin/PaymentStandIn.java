package standin;

final class PaymentStandIn {

    static void start() {
    }
}
