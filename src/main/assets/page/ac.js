// 자바가 어느 페이지에서나 부르는 함수
var ac = {
	onKeyBack: function() {
		solAC.exitApp();
	},
	onWifiStatusChanged: function(state) {
		document.getElementById('wifiState').textContent = 'Wi-Fi ' + (state == '1' ? 'ON' : 'OFF');
	}
};
