package in.parsel.pvr.model.input;

/**
 * The credentials a driver logs in with. Sent before a user is stored, so it carries no user.
 */
public class LoginRequest {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
