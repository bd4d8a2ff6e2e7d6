/*
 * Lets a WebSocket endpoint send a MessageDto as JSON text, using Jackson for the conversion.
 */
package top.doudou.web.socket.config;

import javax.websocket.EncodeException;
import javax.websocket.Encoder;
import javax.websocket.EndpointConfig;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import top.doudou.web.socket.entity.MessageDto;

/**
 * 将MessageDto编码为json
 */
public class MessageDtoEncoder implements Encoder.Text<MessageDto> {

    /**
     * One mapper is shared by every encode call; Jackson's ObjectMapper can be used by many
     * threads once it is configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Override
    public String encode(MessageDto message) throws EncodeException {
        try {
            return OBJECT_MAPPER.writeValueAsString(message);
        } catch (JsonProcessingException e) {
            // Wrapping the Jackson failure lets the WebSocket runtime report it as an encoding
            // error that still carries the original cause.
            throw new EncodeException(message, e.getMessage(), e);
        }
    }

    /**
     * No per-endpoint setup or cleanup is needed, because the mapper is static.
     */
    @Override
    public void init(EndpointConfig config) {
    }

    @Override
    public void destroy() {
    }
}
