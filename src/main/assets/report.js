// The app calls this with a JSON string: loadRawImage carries a base64 JPEG, setExam the exam line.
function loadMTForJSWithJson(json) {
    var msg = JSON.parse(json);
    if (msg.Function == "loadRawImage") {
        document.getElementById("image").src = "data:image/jpeg;base64," + msg.Param.replace(/\s/g, "");
    } else if (msg.Function == "setExam") {
        document.getElementById("exam").textContent = msg.Param;
    }
}

function callApp(msg) {
    window.hello.loadJSForMTWithJson(JSON.stringify(msg));
}

// Draws the exam line above the image and hands the picture to the app as a data URL.
function saveReport() {
    var image = document.getElementById("image");
    var canvas = document.createElement("canvas");
    canvas.width = Math.max(image.naturalWidth, 400);
    canvas.height = image.naturalHeight + 40;
    var ctx = canvas.getContext("2d");
    ctx.fillStyle = "#ffffff";
    ctx.fillRect(0, 0, canvas.width, canvas.height);
    ctx.fillStyle = "#000000";
    ctx.font = "20px sans-serif";
    ctx.fillText(document.getElementById("exam").textContent, 10, 28);
    if (image.naturalWidth > 0) {
        ctx.drawImage(image, 0, 40);
    }
    callApp({"Function": "saveReport", "Param1": canvas.toDataURL("image/png")});
}

window.onload = function () {
    callApp({"Function": "loadImage", "Param1": ""});
    callApp({"Function": "loadExam", "Param1": ""});
};
