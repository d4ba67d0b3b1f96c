package sh.lilith.lilithpsp;

/**
 * Receives the customer-service notifications that the red-point timer finds: code is the
 * notification's type, notificationId its id on the PSP server.
 */
public interface LLFPSPCallback {
    void callback(int code, String notificationId);
}
