package app.core

/** The stage a kind 3 TaggedHolder acts for. */
class AppContext
