// Stand-in for the RongCloud IM SDK's Message (the SDK and its cloud can't be had): the stand-in
// client never receives one.
package io.rong.imlib.model;

public class Message {
}
