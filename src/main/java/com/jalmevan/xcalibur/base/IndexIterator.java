package com.jalmevan.xcalibur.base;

public interface IndexIterator {
}
