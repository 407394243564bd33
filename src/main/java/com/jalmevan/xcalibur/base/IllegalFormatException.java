package com.jalmevan.xcalibur.base;

public class IllegalFormatException extends Exception {
}
