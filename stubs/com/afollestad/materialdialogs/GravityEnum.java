// Stand-in for material-dialogs 0.9.x (com.afollestad.materialdialogs), written from the callers in this project.
package com.afollestad.materialdialogs;

public enum GravityEnum {
    START,
    CENTER,
    END
}
