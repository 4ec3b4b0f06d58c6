/*
 * The command kinds whose names begin each message sent to the smart TV.
 */
package commands

enum class CommandType { KEY_PRESS, KEYBOARD_TYPE }
