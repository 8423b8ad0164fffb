package com.drabetro.vowforge.client;

import java.util.function.Consumer;
import java.util.function.Predicate;

/** A text field that panels register for placement, like buttons; the skin owns the surface. */
public record UiField(String id, int x, int y, int w, int maxLen, String hint, String value,
                      Predicate<String> filter, Consumer<String> onChange) {}
