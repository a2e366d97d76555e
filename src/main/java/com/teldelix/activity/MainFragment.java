/*
 * An empty BaseFragment subclass with no members of its own.
 */
package com.teldelix.activity;

public class MainFragment extends BaseFragment {
}
