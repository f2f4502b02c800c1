package in.parsel.pvr.model.input;

/**
 * A message for the socket: its type (3 for SOS) and the serialized request it carries.
 */
public class SocketInputRequest {

    private int type;
    private String input;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }
}
