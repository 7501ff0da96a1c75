package zenbenex

import app.models.resolveModelPath
import app.zenbenex.DownloadRequest
import app.zenbenex.ModelBundle2
import app.zenbenex.ModelLoader

/** Opens a downloaded build: its context's Model, held by a ModelLoader with the request. */
object ModelOpener {
    @JvmStatic
    @Throws(app.zenbenex.ZenbenexError::class)
    fun open(bundle: ModelBundle2, request: DownloadRequest): ModelLoader {
        val context = resolveModelPath(bundle, null, request.onStart.invoke())
        return ModelLoader(bundle, request, ModelLoader.load(bundle, request, context))
    }
}
