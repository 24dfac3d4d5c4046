/*
 * Renders a throwable and its cause chain as text, with the innermost cause first, optionally
 * prefixed by a formatted message.
 */
package kd.fi.er.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableHelper {
 public static String toString(Exception exception, String msg, Object... o) {
  return String.format(msg, o) + "\n" + toString((Throwable)exception);
 }

 public static String toString(Exception exception) {
  return toString((Throwable)exception);
 }

 public static String toString(Throwable t) {
  if (null == t)
   return null; 
  StringBuilder upper = new StringBuilder();
  // Recursing on the cause first puts deeper traces on top: A caused by B gives the trace of B, a
  // newline, then the trace of A.
  if (null != t.getCause() && null != t.getCause().getStackTrace())
   upper.append(toString(t.getCause()) + "\n"); 
  StringWriter sw = new StringWriter();
  try {
   PrintWriter writer = new PrintWriter(sw);
   t.printStackTrace(writer);
   writer.flush();
   writer.close();
  } catch (Exception exception) {}
  return upper.append(sw.toString()).toString();
 }
}
