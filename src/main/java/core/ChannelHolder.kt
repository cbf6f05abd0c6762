package core

import messaging.MessageSender

/** Guarda el emisor de mensajes de un canal. */
class ChannelHolder(val sender: MessageSender)
