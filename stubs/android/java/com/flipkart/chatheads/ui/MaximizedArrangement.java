// Stand-in for the chat heads library (com.flipkart.chatheads) written for this project: a small working replacement.
package com.flipkart.chatheads.ui;

/** The heads show above the attached view of the active head. */
public class MaximizedArrangement extends ChatHeadArrangement {
}
