package backend;

/** The Members part of the backend stand-in. */
class Members {
    Members(Backend b) {
    }
}
