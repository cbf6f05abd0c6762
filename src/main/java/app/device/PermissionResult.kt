/*
 * Carries one granted flag, passed through ResultChannelSender.sendPermissionResult.
 */
package app.device

class PermissionResult(val granted: Boolean)
