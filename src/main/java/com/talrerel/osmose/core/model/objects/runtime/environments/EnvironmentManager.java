package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.project.EnvironmentType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;
import java.io.Serializable;

/**
 * What surrounds the furniture of a project: its type, and the room configuration, the server
 * capture or the user capture of that type. Only the part of the current type is used.
 */
public class EnvironmentManager implements Serializable {
  private static final long serialVersionUID = 1L;

  private EnvironmentType type = EnvironmentType.NONE;
  private final Room room = new Room();
  private final ServerCaptures serverCaptures = new ServerCaptures();
  private BaseCapture userCapture;

  public EnvironmentType type() {
    return type;
  }

  public void setType(EnvironmentType type) {
    this.type = type;
  }

  public Room room() {
    return room;
  }

  public ServerCaptures serverCaptures() {
    return serverCaptures;
  }

  public void setUserCapture(Optional<BaseCapture> capture) {
    userCapture = capture.orNull();
  }

  /** @return the user (or white page) capture, when the environment is one */
  public Optional<BaseCapture> currentBaseCapture() {
    return type == EnvironmentType.USER_CAPTURE
        ? Optional.fromNullable(userCapture)
        : Optional.<BaseCapture>absent();
  }

  public EnvironmentManager copy() {
    EnvironmentManager copy = new EnvironmentManager();
    copy.type = type;
    copy.room.configuration = room.configuration == null ? null : room.configuration.copy();
    copy.serverCaptures.capture = serverCaptures.capture;
    copy.userCapture = userCapture;
    return copy;
  }

  /** The room of a 3D room environment, as a configuration. */
  public static final class Room implements Serializable {
    private static final long serialVersionUID = 1L;

    private Configuration configuration;

    public Configuration configuration() {
      return configuration;
    }

    public void setConfiguration(Configuration configuration) {
      this.configuration = configuration;
    }
  }

  /** The server capture of a server capture environment. */
  public static final class ServerCaptures implements Serializable {
    private static final long serialVersionUID = 1L;

    private ServerCapture capture;

    public Optional<ServerCapture> capture() {
      return Optional.fromNullable(capture);
    }

    public void set(Optional<ServerCapture> capture) {
      this.capture = capture.orNull();
    }
  }
}
