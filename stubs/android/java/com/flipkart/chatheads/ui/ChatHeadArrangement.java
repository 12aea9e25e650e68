// Stand-in for the chat heads library (com.flipkart.chatheads) written for this project: a small working replacement.
package com.flipkart.chatheads.ui;

/** How the heads are shown; the manager acts on which one is active. */
public abstract class ChatHeadArrangement {
}
