/*
 * Holds either a string or a byte-array payload together with message ports, tagged by type. An
 * accessor throws IllegalStateException when its type does not match the payload's type.
 */
package app.webprofile;

import java.util.Objects;

public class WebMessageData {
  // 0 = String, 1 = ArrayBuffer
  private final int type;
  private final String stringData;
  private final byte[] bytesData;
  private final MessagePort[] ports;

  /**
   * Throws IllegalStateException when the requested type differs from the stored one.
   */
  private void checkType(int expectedType) {
    if (expectedType != type) {
      throw new IllegalStateException(
          "Wrong data accessor type detected. "
              + typeName(type)
              + " expected, but got "
              + typeName(expectedType));
    }
  }

  private String typeName(int type) {
      switch (type) {
          case 1:
              return "ArrayBuffer";
          case 0:
              return "String";
          default:
              return "Unknown";
      }
  }

  /** Returns the string type data's content. */
  public String getString() {
    checkType(0);
    return stringData;
  }

  /**
   * A null string is stored as given, and getString then returns null.
   */
  public WebMessageData(String data, MessagePort[] ports) {
    stringData = data;
    bytesData = null;
    this.ports = ports;
    type = 0;
  }

  /**
   * Unlike the string constructor, this one rejects a null payload with NullPointerException.
   */
  public WebMessageData(byte[] data, MessagePort[] ports) {
    bytesData = Objects.requireNonNull(data);
    stringData = null;
    this.ports = ports;
    type = 1;
  }
}
