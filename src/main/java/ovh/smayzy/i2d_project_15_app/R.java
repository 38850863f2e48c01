package ovh.smayzy.i2d_project_15_app;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher_app = 0x7f0d0000;
        public static int ic_launcher_app_round = 0x7f0d0001;

        private mipmap() {
        }
    }

    public static final class drawable {
        public static int gradiant_hum = 0x7f070086;
        public static int gradiant_temp = 0x7f070087;
        public static int hum_circle = 0x7f070088;
        public static int ic_launcher_app_foreground = 0x7f070093;
        public static int temp_circle = 0x7f0700e5;

        private drawable() {
        }
    }

    public static final class id {
        public static int connect_btn = 0x7f08007b;
        public static int hum_chart = 0x7f0800d8;
        public static int hum_circle = 0x7f0800d9;
        public static int main = 0x7f0800f5;
        public static int temp_chart = 0x7f0801c0;
        public static int temp_circle = 0x7f0801c1;

        private id() {
        }
    }

    public static final class color {
        public static int colorAccent = 0x7f05002f;
        public static int colorBackground = 0x7f050030;
        public static int colorPrimary_dark = 0x7f050031;
        public static int colorPrimary_light = 0x7f050032;
        public static int ic_launcher_app_background = 0x7f050063;

        private color() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;

        private layout() {
        }
    }

    public static final class string {
        public static int already_connected = 0x7f0f001b;
        public static int app_name = 0x7f0f001d;
        public static int bluetooth_unsupported = 0x7f0f001f;
        public static int connect_btn = 0x7f0f0031;
        public static int connected = 0x7f0f0032;
        public static int connection_failed = 0x7f0f0033;
        public static int default_hum_text = 0x7f0f0034;
        public static int default_temp_text = 0x7f0f0035;
        public static int hc05_not_found = 0x7f0f003b;
        public static int hum_format = 0x7f0f003d;
        public static int hum_tx = 0x7f0f003e;
        public static int is_testing_mode = 0x7f0f0040;
        public static int temp_format = 0x7f0f00b2;
        public static int temp_tx = 0x7f0f00b3;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_I2D_Project_15_app = 0x7f100059;
        public static int Theme_I2D_Project_15_app = 0x7f100228;

        private style() {
        }
    }
}
