// Stand-in for the chat heads library (com.flipkart.chatheads) written for this project: a small working replacement.
package com.flipkart.chatheads.ui;

/** Only the heads show; no head's view is attached. */
public class MinimizedArrangement extends ChatHeadArrangement {
}
