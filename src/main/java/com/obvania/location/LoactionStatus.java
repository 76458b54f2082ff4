/*
 * Two-state result of a location attempt: unknown or success.
 */
package com.obvania.location;

public enum LoactionStatus {
    Unknown,
    // 位置成功
    Success
}
