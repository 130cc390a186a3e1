package ycl.socket.msg;

import com.renvivel.model.Model;

/**
 * A change of the live itself: paused, resumed or stopped, or a poll that changed its status.
 */
public class SystemMessage extends Model {
    public String action;
    public String newStatus;
    public Long pollId;
}
