package com.ixrenix.apaas.engine.persistence.exception

/** The engine's persistence is not open: no user has logged in. */
class IllEnginePersistenceException : Exception("engine persistence is not open")
