package com.vellara.app.root

/**
 * Executor without root access: the probe always succeeds and every command fails with empty output.
 */
class NoRootExecutor : RootExecutor {
    override val method: RootMethod = RootMethod.None

    /**
     * Returns true even without root, unlike DadbExecutor, whose probe requires uid=0.
     */
    override suspend fun probe(): Boolean = true

    override suspend fun exec(oneLine: String): ExecResult = ExecResult(
        stdout = "",
        exitCode = null,
        ok = false,
    )
}
