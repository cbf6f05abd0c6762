package core

/** Guarda el emisor de mensajes de un canal. */
class ChannelHolder(val sender: Any)
