/*
 * Three priority levels for a dynamic progress notification, declared NONE first.
 */
package com.welsavel.ignite.dynamic

enum class DynamicProgressNotificationPriority {
  NONE,
  STANDARD,
  LOW
}
