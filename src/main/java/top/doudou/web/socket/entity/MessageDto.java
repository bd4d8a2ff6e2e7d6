/*
 * Carries a single text message; Jackson writes it through the getter as {"message":...}.
 */
package top.doudou.web.socket.entity;

public class MessageDto {

    private String message;

    /**
     * The no-argument constructor and the setter let Jackson build instances when reading JSON.
     */
    public MessageDto() {
    }

    public MessageDto(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
