package app.renbero.store

/** Локальное состояние хранения носителя в courier-bag. */
enum class CourierBagState {
    /** Носитель хранится и доступен для fan-out. */
    Stored,
    /** Носитель зарезервирован для fan-out; после перезапуска возвращается в Stored. */
    ResprayReserved,
    /** Носитель ожидает ACK. */
    AwaitingAck,
}
