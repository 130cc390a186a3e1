package ycl.socket.msg;

import com.renvivel.model.Model;

/**
 * A message that a client sends into a live; toString() gives its JSON.
 */
public class ClientMessage extends Model {
}
