package in.parsel.pvr.model.input;

/**
 * Asks the server to reset the password of the account named by username. Sent before login, so
 * it carries no user.
 */
public class ForgotPasswordRequest {

    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
