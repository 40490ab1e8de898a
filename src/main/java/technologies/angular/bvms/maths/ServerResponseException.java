/*
 * An IOException subtype carrying only a message, so any catch of IOException also catches it.
 */
package technologies.angular.bvms.maths;

import java.io.IOException;

public class ServerResponseException extends IOException {
  private static final long serialVersionUID = 1L;

  public ServerResponseException(String string) {
    super(string);
  }
}
