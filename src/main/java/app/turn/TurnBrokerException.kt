package app.turn

/** TURN credentials could not be had for the browser link; [code] is the broker's wire code. */
class TurnBrokerException(val code: String) : Exception(code)
